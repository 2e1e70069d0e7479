/*
 * Checks the menu screen against the local test server. Each test signs an operator in through the
 * shared prefs, builds the activity, and waits until a contract id is stored before asserting
 * anything. The tests then exercise the contract spinner and the two buttons that launch the
 * reader and records screens.
 */
package pw.brimelin.gdp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pw.brimelin.gdp.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * signIn writes a null contract, which SharedPreferences treats as removing it, so the wait
     * ends only once this activity has stored a contract of its own.
     */
    private MenuActivity menuOf(String operario) throws Exception {
        TestServer.signIn(operario, "OPERARIO", null);
        final MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
        TestServer.waitFor(() -> !Functions.getContrata(activity).isEmpty());
        return activity;
    }

    @Test
    public void theChosenContractIsStored() throws Exception {
        // Operator "2" has two contracts, so the row is shown and the first, "10", is stored until
        // index 1 selects "20".
        MenuActivity activity = menuOf("2");
        assertEquals(View.VISIBLE, activity.contrataRelative.getVisibility());
        assertEquals(2, activity.spinnerContrata.getCount());
        assertEquals("10", Functions.getContrata(activity));
        activity.spinnerContrata.setSelection(1);
        // Idling the main looper lets the posted selection take effect before the stored contract
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20", Functions.getContrata(activity));

        // Because menuOf clears the contract first, this "10" is stored afresh for operator "3"
        // and is not the "20" left behind by the first half.
        activity = menuOf("3");
        assertEquals(View.GONE, activity.contrataRelative.getVisibility());
        assertEquals("10", Functions.getContrata(activity));
    }

    @Test
    public void fichadorOpensTheReader() throws Exception {
        MenuActivity activity = menuOf("2");
        TestServer.tap(activity.fichadorBt);
        // getNextStartedActivity returns the launched intent without running the activity.
        assertEquals(ReaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consultaOpensTheRecordsOfTheContract() throws Exception {
        MenuActivity activity = menuOf("2");
        TestServer.tap(activity.consulaBt);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsultaActivity.class.getName(), intent.getComponent().getClassName());

        // Building ConsultaActivity from the captured intent checks that the contract the menu
        // passed reaches the records header.
        ConsultaActivity consulta = Robolectric.buildActivity(ConsultaActivity.class, intent).setup().get();
        assertEquals("Contrata: LIMPIEZA HOSPITAL", consulta.chooseTX.getText().toString());
    }
}
