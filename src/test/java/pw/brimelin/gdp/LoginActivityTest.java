/*
 * Robolectric tests of LoginActivity against TestServer: a known number stores the user and opens
 * the menu, and an empty or unknown number shows its message and stores nothing.
 */
package pw.brimelin.gdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pw.brimelin.gdp.utils.Functions;
import pw.brimelin.gdp.utils.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Types the number and taps the button; the request runs asynchronously, so callers wait on
     * its outcome.
     */
    private LoginActivity signIn(String telefono) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.phoneED)).setText(telefono);
        TestServer.tap(activity.findViewById(R.id.loginBt));
        return activity;
    }

    @Test
    public void knownPhoneIsStoredAndOpensTheMenu() throws Exception {
        final LoginActivity activity = signIn("600000001");
        // openMenu finishes the activity, so isFinishing marks a completed sign-in.
        TestServer.waitFor(activity::isFinishing);

        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = Functions.getPrefs(activity);
        // Number 600000001 maps to user 1 of company 1 with the INSPECTOR profile, and the phone
        // kept is the one typed.
        assertEquals("1", prefs.getString(PrefKeys.ID.toString(), null));
        assertEquals("1", prefs.getString(PrefKeys.IDEMPRESA.toString(), null));
        assertEquals("Laura Martín", prefs.getString(PrefKeys.NOMBRE.toString(), null));
        assertEquals("INSPECTOR", prefs.getString(PrefKeys.PERFIL.toString(), null));
        assertEquals("600000001", prefs.getString(PrefKeys.TELEFONO.toString(), null));
        assertTrue(prefs.getBoolean(PrefKeys.LOGUEADO.toString(), false));

        // A new LoginActivity now finishes during onCreate and goes straight to the menu, on the
        // strength of the LOGUEADO flag alone.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MenuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrUnknownPhoneGetsAMessageAndStays() throws Exception {
        // An empty number is refused before any request is sent.
        LoginActivity activity = signIn("");
        TestServer.dialog(activity.getString(R.string.empty_phone));

        activity = signIn("699999999");
        // An unknown number gets an empty match list from the server, so the screen stays open,
        // starts nothing and leaves the signed-in flag unset.
        TestServer.dialog(activity.getString(R.string.unknown_phone));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(Functions.getPrefs(activity).getBoolean(PrefKeys.LOGUEADO.toString(), false));
    }
}
