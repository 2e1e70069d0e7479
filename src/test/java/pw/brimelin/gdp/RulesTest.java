/*
 * Pins down helper rules outside the activities: the full and shown forms of a QR site code, the
 * date string a record is sent with and how Registry parses it back, and how records sort and
 * display. Only the first test signs in, since the full code carries the signed-in company, "1".
 */
package pw.brimelin.gdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pw.brimelin.gdp.model.Registry;
import pw.brimelin.gdp.utils.Functions;

/** The rules that clocking in and the records rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds a record as JSON with Verificacion "2", so the test can check that geocode comes from
     * that field.
     */
    private static Registry registry(String ubicacion, String fecha) throws Exception {
        return new Registry(new JSONObject().put("Id", fecha).put("Ubicacion", ubicacion).put("Fecha", fecha).put("Verificacion", "2"));
    }

    @Test
    public void qrFullAndShowFormatsAgree() {
        Context context = TestServer.signIn("2", "OPERARIO", "10");
        // A name that itself contains ": " still round-trips, so the shown form must strip only
        // the "E:1:" prefix rather than split on every colon.
        String code = Functions.getQRFullFormat("Planta 2: almacén", context);
        assertEquals("E:1:Planta 2: almacén", code);
        assertEquals("Planta 2: almacén", Functions.getQRShowFormat(code));
    }

    @Test
    public void sentDatesAreTheFormRegistryParses() throws Exception {
        long before = System.currentTimeMillis();
        Registry sent = registry("Hospital Norte", Functions.getDateFormated());
        long elapsed = sent.getDateTime().getTime() - before;
        // A minute of slack covers the seconds dropped by formatting and the run time, but would
        // fail if the two date formats disagreed.
        assertTrue(Math.abs(elapsed) < 60000);
    }

    @Test
    public void registriesShowTheSiteAndSortByDateNewestFirst() throws Exception {
        List<Registry> registries = new ArrayList<>();
        registries.add(registry("E:1:Hospital Sur", "2025-12-31 23:00:00"));
        registries.add(registry("Almacén", "2026-01-02 07:00:00"));
        registries.add(registry("E:1:Hospital Norte", "2026-01-02 06:30:00"));
        // Registry orders by date ascending, so reversing gives 2026-01-02 07:00, then 06:30, then
        // 2025-12-31 23:00.
        Collections.sort(registries, Collections.reverseOrder());

        // "Almacén" has no prefix and is kept as it is.
        assertEquals("Almacén", registries.get(0).ubicacion);
        assertEquals("Hospital Norte", registries.get(1).ubicacion);
        // The display date is reformatted to dd/MM/yyyy HH:mm, dropping the seconds.
        assertEquals("31/12/2025 23:00", registries.get(2).fecha);
        assertEquals("2", registries.get(2).geocode);
    }
}
