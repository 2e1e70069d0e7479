/*
 * Tests the clock-in screen against the test server, with operator "2" signed in under contract
 * "10" before each test. A site is either decoded from a QR image that the gdp.camera property
 * points the camera at, or picked from a list after skipping the scan. The test then chooses entry
 * or exit, feeds a GPS fix straight into onLocationUpdated, sends, and finds the resulting row on
 * the server. Further tests cover the map shortcut, the repeat action, stopping location on
 * destroy, and sends that fail for lack of a network or a reachable server.
 */
package pw.brimelin.gdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.nlopez.smartlocation.SmartLocation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import pw.brimelin.gdp.utils.Connections;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    /**
     * The application context returned by signIn, used later to reach the ConnectivityManager
     * whose active network is switched off.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        context = TestServer.signIn("2", "OPERARIO", "10");
    }

    @After
    public void tearDown() {
        // Clearing gdp.camera stops a code image set by one test from being decoded by the next
        // test's reader screen.
        System.clearProperty("gdp.camera");
    }

    /**
     * Tests pass this fix to onLocationUpdated themselves, so no location provider has to produce
     * one.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** Today's records of the operator at a site, once cp_Presencia.php has copied them. */
    private static JSONObject sentRecord(String ubicacion, String operacion) throws Exception {
        // Today's date is the lower bound of the Fecha filter, so rows sent on earlier days do not
        // match.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand back the last query result without fetching it again.
        final JSONArray[] found = new JSONArray[1];
        TestServer.waitFor(() -> (found[0] = TestServer.rows("RelPresenciaContratas", "Operario,eq,2",
                "Ubicacion,eq," + ubicacion, "Operacion,eq," + operacion, "Fecha,bt," + today + ",~")).length() > 0);
        return found[0].getJSONObject(0);
    }

    /**
     * The count check also ends the wait when there are no sites, because the spinner then holds a
     * single placeholder entry.
     */
    private ReaderActivity skipToList() throws Exception {
        final ReaderActivity activity = Robolectric.setupActivity(ReaderActivity.class);
        TestServer.tap(activity.skipQRBt);
        TestServer.waitFor(() -> activity.spinnerLocation.getCount() > 0);
        return activity;
    }

    /**
     * NATIVE graphics lets BitmapFactory decode real pixels from the PNG, which the camera's QR
     * decoding needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedCodeIsSentWithTheGpsFix() throws Exception {
        // The text has the shape Functions.getQRFullFormat builds for company "1": prefix "E:1:"
        // followed by the site name.
        BitMatrix matrix = new QRCodeWriter().encode("E:1:Hospital Norte", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Set modules become black and the rest white, which gives ImageIO a plain
                // black-on-white PNG.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File code = File.createTempFile("code", ".png");
        ImageIO.write(image, "png", code);
        // On start the camera decodes this file on a worker thread and reports the text to the
        // screen.
        System.setProperty("gdp.camera", code.getPath());

        final ReaderActivity activity = Robolectric.setupActivity(ReaderActivity.class);
        // The text arrives from another thread, so the test polls, and the label shows the name
        // without its "E:1:" prefix.
        TestServer.waitFor(() -> activity.locationTX.getText().toString().equals("Hospital Norte"));
        assertEquals(View.GONE, activity.camaraLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.enterBT.getVisibility());
        // After a read the camera hides and entry/exit appear, but send stays hidden until one of
        // them is chosen.
        assertEquals(View.INVISIBLE, activity.sendB.getVisibility());

        TestServer.tap(activity.enterBT);
        assertEquals(View.VISIBLE, activity.sendB.getVisibility());
        activity.onLocationUpdated(fix(40.41681, -3.70381));
        assertEquals(activity.getString(R.string.found_gps), activity.gpsTX.getText().toString());
        TestServer.tap(activity.sendB);
        AlertDialog done = TestServer.dialog(activity.getString(R.string.send_registry_correct));
        // Closing the success alert with the negative button finishes the screen.
        TestServer.tap(done.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());

        // The row keeps the full code as Ubicacion. Its contract is the signed-in "10", and
        // Verificacion is "1" for this scanned code with a fix, against "0" in the list-and-no-fix
        // case below.
        JSONObject record = sentRecord("E:1:Hospital Norte", "ENTRADA");
        assertEquals("40.41681", record.getString("lat"));
        assertEquals("10", record.getString("IdContrata"));
        assertEquals("1", record.getString("Verificacion"));
    }

    @Test
    public void chosenSiteIsSentAfterAskingForTheMissingFix() throws Exception {
        ReaderActivity activity = skipToList();
        // Contract "10" has two sites, and index 1 is Hospital Sur.
        assertEquals(2, activity.spinnerLocation.getCount());
        activity.spinnerLocation.setSelection(1);
        TestServer.tap(activity.exitBT);
        TestServer.tap(activity.sendB);
        // With no fix known the gps_not_found alert asks first, and its positive button sends
        // anyway, which is why lat is 0.
        TestServer.tap(TestServer.dialog(activity.getString(R.string.gps_not_found)).getButton(AlertDialog.BUTTON_POSITIVE));
        TestServer.dialog(activity.getString(R.string.send_registry_correct));

        JSONObject record = sentRecord("E:1:Hospital Sur", "SALIDA");
        assertEquals(0, record.getDouble("lat"), 0);
        assertEquals("0", record.getString("Verificacion"));

        // Contract "99" has no sites, so the list holds only the placeholder text.
        TestServer.signIn("2", "OPERARIO", "99");
        assertEquals("No hay ubicaciones", skipToList().spinnerLocation.getItemAtPosition(0));
    }

    @Test
    public void gpsBarOpensTheMapAtThePosition() throws Exception {
        ReaderActivity activity = skipToList();
        activity.onLocationUpdated(fix(40.5, -3.25));
        activity.gpsLayout.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());

        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // The WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        // The URL is built from the last fix as latitude,longitude, here 40.5 and -3.25.
        assertEquals("https://maps.google.com/maps?q=40.5,-3.25", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void repeatReturnsToScanningAndLeavingStopsTheGps() throws Exception {
        // The controller is kept so the test can drive the lifecycle down to destroy at the end.
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class).setup();
        final ReaderActivity activity = controller.get();
        TestServer.tap(activity.skipQRBt);
        TestServer.tap(activity.enterBT);
        // The repeat action has to undo both the skip and the chosen button, returning every view
        // checked below to its scanning state and clearing skipQR.
        shadowOf(activity).clickMenuItem(R.id.action_repear);

        assertEquals(View.VISIBLE, activity.camaraLayout.getVisibility());
        assertEquals(View.GONE, activity.buttonsLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.sendB.getVisibility());
        assertEquals(View.GONE, activity.spinnerLocation.getVisibility());
        assertEquals(View.VISIBLE, activity.skipQRBt.getVisibility());
        assertFalse(activity.skipQR);

        TestServer.tap(activity.skipQRBt);
        TestServer.waitFor(() -> activity.spinnerLocation.getCount() > 0);
        controller.pause().stop().destroy();
        // SmartLocation keeps the one provider it started for the screen.
        Field providers = SmartLocation.LocationControl.class.getDeclaredField("MAPPING");
        providers.setAccessible(true);
        // MAPPING is private and keyed by the activity, so reflection is the only way to reach the
        // provider it holds.
        Object provider = ((Map<?, ?>) providers.get(null)).get(activity);
        Field stopped = provider.getClass().getDeclaredField("stopped");
        stopped.setAccessible(true);
        assertTrue((Boolean) stopped.get(provider));
    }

    @Test
    public void noConnectionOrAFailedSendKeepsTheScreen() throws Exception {
        ReaderActivity activity = skipToList();
        TestServer.tap(activity.enterBT);
        activity.onLocationUpdated(fix(40.39, -3.7));
        // The Presencia row count taken before sending shows that the offline attempt adds
        // nothing.
        int sent = TestServer.rows("Presencia").length();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the screen sees no connection, and it answers with an alert
        // instead of a request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestServer.tap(activity.sendB);
        TestServer.dialog(activity.getString(R.string.no_connection));
        assertEquals(sent, TestServer.rows("Presencia").length());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        String baseUrl = Connections.BASE_URL;
        // Nothing listens on port 1 of the loopback address, so the send fails and the error alert
        // appears.
        Connections.BASE_URL = "http://127.0.0.1:1/api.php/";
        try {
            TestServer.tap(activity.sendB);
            TestServer.dialog(activity.getString(R.string.error));
        } finally {
            // BASE_URL is a shared static, so it is restored even if the dialog wait times out, or
            // later tests would use the dead address.
            Connections.BASE_URL = baseUrl;
        }
        // Neither failure closes the screen, so the user can try again.
        assertFalse(activity.isFinishing());
    }
}
