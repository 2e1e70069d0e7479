/*
 * Robolectric tests of the records search screen, run against TestServer. Each test signs in
 * through TestServer and opens ConsultaActivity, then waits for its spinners to load. It sets a
 * date range through the DatePickerFragment callback and reads the rows the RecyclerView binds.
 * The expected rows are the records the server returns for operator 2 on the 1st and 2nd of
 * December 2026, plus one record of the operator at index 2 of the inspector's list.
 */
package pw.brimelin.gdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pw.brimelin.gdp.model.Registry;
import pw.brimelin.gdp.utils.CellsAdapter;
import pw.brimelin.gdp.utils.DatePickerFragment;

@RunWith(RobolectricTestRunner.class)
public class ConsultaActivityTest {

    private ConsultaActivity activity;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private void open(String id, String perfil) throws Exception {
        TestServer.signIn(id, perfil, "10");
        // setupActivity takes the activity through resume, which starts the screen's loading
        // requests.
        activity = Robolectric.setupActivity(ConsultaActivity.class);
        recycler = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Three entries in the location spinner mark the end of the screen's loading request, so
        // later steps see the full filter lists.
        TestServer.waitFor(() -> activity.spinnerLocation.getAdapter().getCount() == 3);
        assertEquals(3, activity.spinnerLocation.getCount());
    }

    private void pick(EditText field, int year, int month, int day) {
        // Tapping the field shows the picker under the tag "datePicker"; calling onDateSet
        // directly plays the user choosing a day.
        TestServer.tap(field);
        ((DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).onDateSet(null, year, month, day);
    }

    /** Searches from the 1st to the 2nd of December 2026 and waits for that many rows. */
    private void search(final int rows) throws Exception {
        // Months are 0-based as in DatePickerDialog, so 11 is December and the field shows
        // 01/12/2026.
        pick(activity.startED, 2026, 11, 1);
        pick(activity.endED, 2026, 11, 2);
        TestServer.tap(activity.findViewById(R.id.searchBt));
        TestServer.waitFor(() -> recycler.getAdapter().getItemCount() == rows);
        // RecyclerView creates child views only when laid out; measuring and laying it out at 320
        // by 1000 pixels makes the rows exist as children for row and icon.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 320, 1000);
    }

    /**
     * Children are addressed by position, which matches the adapter position only while every row
     * fits in the laid-out height.
     */
    private String row(int position, int view) {
        return ((TextView) recycler.getChildAt(position).findViewById(view)).getText().toString();
    }

    private int icon(int position, int view) {
        // Returns the resource the drawable was created from, so the test can tell geo0, geo1 and
        // geo2 apart.
        return shadowOf(((ImageView) recycler.getChildAt(position).findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchListsTheRecordsNewestFirst() throws Exception {
        open("2", "OPERARIO");
        // The operator picker stays hidden for the OPERARIO profile.
        assertEquals(View.GONE, activity.operarioRelative.getVisibility());
        search(3);
        assertEquals("01/12/2026", activity.startED.getText().toString());

        // A successful search hides the date panel, and rows come newest first: 02/12 08:05, then
        // 01/12 15:00, then 01/12 08:00.
        assertEquals(View.GONE, activity.datesRelative.getVisibility());
        assertEquals("Hospital Sur", row(0, R.id.txLocation));
        assertEquals("02/12/2026 08:05", row(0, R.id.txEnter));
        assertEquals(R.drawable.geo0, icon(0, R.id.geoIM));
        assertEquals("01/12/2026 15:00", row(1, R.id.txEnter));
        // The 15:00 record shows the exit icon and hides the entry icon with INVISIBLE, which
        // keeps its space in the row.
        assertEquals(View.VISIBLE, recycler.getChildAt(1).findViewById(R.id.imExit).getVisibility());
        assertEquals(View.INVISIBLE, recycler.getChildAt(1).findViewById(R.id.imEnter).getVisibility());
        assertEquals(R.drawable.geo2, icon(1, R.id.geoIM));
        assertEquals("01/12/2026 08:00", row(2, R.id.txEnter));
        assertEquals(R.drawable.geo1, icon(2, R.id.geoIM));
    }

    @Test
    public void datesPickedAfterTheScreenTurnsFillTheirFields() throws Exception {
        TestServer.signIn("2", "OPERARIO", "10");
        ActivityController<ConsultaActivity> controller = Robolectric.buildActivity(ConsultaActivity.class).setup();
        // Tapping the end field opens its picker; recreate then destroys the activity and builds a
        // new one, with the picker fragment restored by the fragment manager.
        TestServer.tap(controller.get().endED);
        activity = controller.recreate().get();
        // Every restored picker is answered, and both fields of the new activity must show the
        // date, so the callback has to reach the rebuilt views rather than the destroyed ones.
        for (Fragment picker : activity.getSupportFragmentManager().getFragments()) {
            ((DatePickerFragment) picker).onDateSet(null, 2026, 11, 2);
        }
        assertEquals("02/12/2026", activity.startED.getText().toString());
        assertEquals("02/12/2026", activity.endED.getText().toString());
    }

    @Test
    public void aRecordWithoutItsCheckShowsNoCheckIcon() throws Exception {
        // The record has only Id, Ubicacion, Fecha and Operacion, and it is bound through the
        // adapter alone, with no activity or server involved.
        CellsAdapter adapter = new CellsAdapter(Collections.singletonList(new Registry(new JSONObject(
                "{\"Id\":\"9\",\"Ubicacion\":\"E:1:Hospital Norte\",\"Fecha\":\"2026-12-01 08:00:00\",\"Operacion\":\"ENTRADA\"}"))));
        CellsAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        assertNull(((ImageView) holder.itemView.findViewById(R.id.geoIM)).getDrawable());
    }

    @Test
    public void typeAndSiteFiltersNarrowTheSearch() throws Exception {
        open("2", "OPERARIO");
        // The type at index 2 and the site at index 1 leave only the 15:00 record at Hospital
        // Norte.
        activity.spinnerType.setSelection(2);
        activity.spinnerLocation.setSelection(1);
        search(1);
        assertEquals("Hospital Norte", row(0, R.id.txLocation));
        assertEquals("01/12/2026 15:00", row(0, R.id.txEnter));
    }

    @Test
    public void wrongDatesNoConnectionAndNoRowsGetTheirMessages() throws Exception {
        open("2", "OPERARIO");
        View searchBt = activity.findViewById(R.id.searchBt);
        // Empty dates are refused first, then a start later than the end, which also clears the
        // start field.
        TestServer.tap(searchBt);
        TestServer.dialog(activity.getString(R.string.compulsoryDates));

        activity.startED.setText("03/12/2026");
        activity.endED.setText("02/12/2026");
        TestServer.tap(searchBt);
        TestServer.dialog(activity.getString(R.string.error_in_dates));
        assertEquals("", activity.startED.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the screen reports no connection and keeps the date panel; the
        // saved NetworkInfo is restored afterwards so the last search reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // January 2020 has no records, so the search after reconnecting ends in search_not_found.
        activity.startED.setText("01/01/2020");
        activity.endED.setText("31/01/2020");
        TestServer.tap(searchBt);
        TestServer.dialog(activity.getString(R.string.no_connection));
        assertEquals(View.VISIBLE, activity.datesRelative.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        TestServer.tap(searchBt);
        AlertDialog none = TestServer.dialog(activity.getString(R.string.search_not_found));
        // The negative button is the one getModal adds; closing it leaves the date panel open and
        // the start field empty.
        TestServer.tap(none.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(View.VISIBLE, activity.datesRelative.getVisibility());
        assertEquals("", activity.startED.getText().toString());
    }

    @Test
    public void inspectorSearchesTheRecordsOfAnOperator() throws Exception {
        open("1", "INSPECTOR");
        // The INSPECTOR profile shows the operator picker, whose three names load separately from
        // the locations.
        assertEquals(View.VISIBLE, activity.operarioRelative.getVisibility());
        TestServer.waitFor(() -> activity.spinnerOperario.getAdapter().getCount() == 3);
        assertEquals(3, activity.spinnerOperario.getCount());
        assertEquals("Usuario 1", activity.spinnerOperario.getItemAtPosition(0));
        assertEquals("Ana Ruiz", activity.spinnerOperario.getItemAtPosition(2));
        // Choosing the operator at index 2 limits the search to that operator's single record.
        activity.spinnerOperario.setSelection(2);
        search(1);
        assertEquals("01/12/2026 07:55", row(0, R.id.txEnter));
    }

    @Test
    public void repeatClearsTheListAndUpCloses() throws Exception {
        open("2", "OPERARIO");
        activity.spinnerType.setSelection(1);
        search(2);
        // The repeat menu item clears the rows and resets the dates and the type filter; Up then
        // finishes the screen.
        shadowOf(activity).clickMenuItem(R.id.action_repear);
        assertEquals(0, recycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.datesRelative.getVisibility());
        assertEquals(0, activity.spinnerType.getSelectedItemPosition());
        assertEquals("", activity.endED.getText().toString());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
