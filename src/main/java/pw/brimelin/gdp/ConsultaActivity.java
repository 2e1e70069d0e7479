/*
 * Lets the user search attendance registries between two dates and list the results, with optional
 * filters for operation type, location and, for admins, operator. onCreate sets up the action bar
 * and an empty list, and starts asynchronous Volley requests that fill the location spinner and,
 * for admins, the operator spinner. The search button calls checkDates, which checks the two
 * dd/MM/yyyy fields and calls getRegistry; that method builds a filtered query, fills
 * attendanceList from the response, sorts it and rebuilds the adapter. The repeat menu item is
 * shown once a search starts, and it calls resetSearch to restore the date form. Each spinner
 * adapter wraps a list that the response callbacks append to before they notify the adapter.
 */
package pw.brimelin.gdp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.devspark.robototextview.widget.RobotoTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.brimelin.gdp.model.Operario;
import pw.brimelin.gdp.model.Registry;
import pw.brimelin.gdp.utils.BaseActivity;
import pw.brimelin.gdp.utils.CellsAdapter;
import pw.brimelin.gdp.utils.Connections;
import pw.brimelin.gdp.utils.DatePickerFragment;
import pw.brimelin.gdp.utils.Functions;
import pw.brimelin.gdp.utils.PrefKeys;

/**
 * addToQueue, onPreStartConnection, onConnectionFinished and hideKeyboard are inherited from
 * BaseActivity; every request here goes through addToQueue.
 */
public class ConsultaActivity extends BaseActivity {

    @BindView(R.id.startED) EditText startED;
    @BindView(R.id.endED2) EditText endED;

    @BindView(R.id.relativeRecycler) RelativeLayout relativeRecycler;
    @BindView(R.id.relativeTextNotFound) RelativeLayout relativeNotFound;
    @BindView(R.id.datesRelative) RelativeLayout datesRelative;
    @BindView(R.id.operarioRelative) RelativeLayout operarioRelative;

    @BindView(R.id.spinnerType) Spinner spinnerType;
    @BindView(R.id.spinnerLocation) Spinner spinnerLocation;
    @BindView(R.id.spinnerOperario) Spinner spinnerOperario;

    @BindView(R.id.chooseTX) RobotoTextView chooseTX;

    private ArrayAdapter<String> dataAdapterType;
    private ArrayAdapter<String> dataAdapterLocation;
    private ArrayAdapter<String> dataAdapterOperario;

    private ArrayList<String> listLocationSpinner;
    private ArrayList<String> listTypeSpinner;
    /**
     * Position 0 holds the user's own name from preferences, and each operator's name follows it,
     * so spinner position i matches listOperarioJSON entry i-1; getImeiSelectedOperario matches by
     * name rather than by index.
     */
    private ArrayList<String> listOperarioSpinner;
    /**
     * Stays null for non-admins because only populateOperarioSpinner creates it; getRegistry reads
     * it only when isAdmin is true.
     */
    private ArrayList<Operario> listOperarioJSON;

    private RecyclerView recyclerView;
    private CellsAdapter mAdapter;

    private MenuItem actionRepeat;
    private ActionBar actionBar;

    /**
     * Shared with every CellsAdapter that setRecyclerView creates; getRegistry's callback appends
     * to it, and only resetSearch clears it.
     */
    private List<Registry> attendanceList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta);

        ButterKnife.bind(this);

        // Asks for onCreateOptionsMenu to run, which assigns actionRepeat; checkDates and
        // resetSearch need that field to be non-null.
        invalidateOptionsMenu();

        setActionBar();

        setRecyclerView();

        // Only admins get the operator spinner and its container made visible; getRegistry checks
        // isAdmin again before it reads that spinner.
        if (Functions.isAdmin(this)) {
            populateOperarioSpinner();
        }

        populateTypeSpinner();
        populateLocationsSpinner();


        // When the screen is started with a "Contrata" extra, its upper-cased value is added after
        // the heading text, so "norte" is shown as "NORTE".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String contrata = extras.getString("Contrata").toUpperCase();
            chooseTX.setText(chooseTX.getText().toString()+" "+contrata);
        }

    }

    private void setActionBar() {
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.ConsultaActivity));
        }

    }

    /**
     * The picker is given the target field, and checkDates later parses that field's text as
     * dd/MM/yyyy.
     */
    private void showDatePicker(EditText editText) {
        DatePickerFragment date = new DatePickerFragment(editText);
        date.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Builds a new adapter over attendanceList on each call; getRegistry and resetSearch call this
     * to redraw the list rather than notifying the old adapter.
     */
    public void setRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new CellsAdapter(attendanceList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Order matters: getRegistry treats position 0 ("both") as no Operacion filter, and for
     * positions 1 and 2 it sends the shown label itself as the filter value.
     */
    public void populateTypeSpinner() {
        listTypeSpinner = new ArrayList<>();
        listTypeSpinner.add(getString(R.string.both));
        listTypeSpinner.add(getString(R.string.entrada));
        listTypeSpinner.add(getString(R.string.salida));

        // Creating adapter for spinner
        dataAdapterType = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listTypeSpinner);
        dataAdapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(dataAdapterType);
    }

    private void populateLocationsSpinner() {
        listLocationSpinner = new ArrayList<>();
        // Position 0 ("all") means no location filter in getRegistry.
        listLocationSpinner.add(getString(R.string.all));

        // %5B%5D is URL-encoded "[]" and %2C is ",", so each filter reads field,eq,value; it
        // matches by the company ID and by the contract ID stored in preferences, which is "" when
        // that key is unset.
        addToQueue(Connections.makeJsonObjectRequest(
                Request.Method.GET,
                Connections.BASE_URL + "Ubicaciones" +
                        "?transform=true" +
                        "&filter%5B%5D=IdEmpresa%2Ceq%2C" + Functions.getCompanyID(this) +
                        "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getPrefs(this).getString(PrefKeys.IDCONTRATA.toString(), ""), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("Ubicaciones");
                            // Rows that have no readable "Nombre" are logged and skipped; the
                            // other rows are appended in response order after "all".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    listLocationSpinner.add(jsonArray.getJSONObject(i).getString("Nombre"));
                                } catch (JSONException e) {
                                    Log.e(Connections.TAG, e.toString());
                                }
                            }
                            // The adapter is created below, after the request is queued; this line
                            // depends on it already being set when the response arrives.
                            dataAdapterLocation.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            stopRefreshing();
                        }
                        stopRefreshing();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopRefreshing();
                    }
                }, getApplicationContext()));

        // Creating adapter for spinner
        dataAdapterLocation = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listLocationSpinner);
        dataAdapterLocation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(dataAdapterLocation);
        stopRefreshing();
    }

    private void populateOperarioSpinner() {
        // Makes the operator container visible, because its visibility is left to the layout for
        // non-admin users.
        operarioRelative.setVisibility(View.VISIBLE);
        listOperarioSpinner = new ArrayList<>();
        listOperarioJSON = new ArrayList<>();
        // getRegistry treats position 0 as a search by the user's own ID.
        listOperarioSpinner.add(Functions.getPrefs(this).getString(PrefKeys.NOMBRE.toString(),""));
        // Each callback below calls stopRefreshing to end what this starts, on success and on
        // error alike.
        onPreStartConnection(getString(R.string.loading));

        addToQueue(Connections.makeJsonObjectRequest(
                Request.Method.GET,
                Connections.BASE_URL + "RelTerminalesInspectores" +
                        "?transform=true" +
                        "&filter%5B%5D=Inspector%2Ceq%2C" + Functions.getID(this) +
                        "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getContrata(this), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("RelTerminalesInspectores");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {

                                    // Each row becomes an Operario built from its "Operario" and
                                    // "NombreOperario" fields; the object goes into
                                    // listOperarioJSON for the later name lookup, and its name is
                                    // added to the spinner list.
                                    Operario operario = new Operario(
                                            jsonArray.getJSONObject(i).getString("Operario"),
                                            jsonArray.getJSONObject(i).getString("NombreOperario")
                                    );

                                    listOperarioJSON.add(operario);
                                    listOperarioSpinner.add(operario.getNombre());

                                } catch (JSONException e) {
                                    Log.e(Connections.TAG, e.toString());
                                }
                            }
                            dataAdapterOperario.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stopRefreshing();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopRefreshing();
                    }
                }, getApplicationContext()));

        // Creating adapter for spinner
        dataAdapterOperario = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listOperarioSpinner);
        dataAdapterOperario.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOperario.setAdapter(dataAdapterOperario);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_consult, menu);
        actionRepeat = menu.findItem(R.id.action_repear);
        // Hidden until checkDates actually starts a search.
        actionRepeat.setVisible(false);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tapping a field that has no focus only gives it focus, and the click listener covers
        // taps once it already has focus, so the picker opens in both cases; the keyboard is
        // hidden so the picker is the only way to enter a date.
        startED.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                    showDatePicker(startED);
                }
            }
        });

        startED.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showDatePicker(startED);
            }
        });

        endED.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                    showDatePicker(endED);
                }
            }
        });

        endED.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showDatePicker(endED);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Respond to the action bar's Up/Home button
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Respond to the repeat-search button
        if (menuItem.getItemId() == R.id.action_repear) {
            // resetSearch uses actionRepeat, which the menu must have created by this point.
            resetSearch();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);

    }

    /**
     * Position 0 means no filter, so the location and type spinners go back to it, but the
     * operator spinner keeps its selection; setRecyclerView then binds the now-empty list.
     */
    public void resetSearch() {

        attendanceList.clear();

        startED.setText(null);
        endED.setText(null);
        actionRepeat.setVisible(false);
        datesRelative.setVisibility(View.VISIBLE);
        relativeNotFound.setVisibility(View.VISIBLE);
        relativeRecycler.setVisibility(View.GONE);
        spinnerLocation.setSelection(0);
        spinnerType.setSelection(0);
        setRecyclerView();
    }

    /**
     * Steps run in order: both fields filled, both parsed, start not after end, network available,
     * and only then getRegistry; any failed step shows a dialog and sends no request.
     */
    @OnClick(R.id.searchBt)
    public void checkDates() {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Locale.ENGLISH makes parsing the same whatever the device locale is.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        try {
            if (startED.getText().toString().length() == 0 || endED.getText().toString().length() == 0) {

                Functions.getModal(getResources().getString(R.string.compulsoryDates),
                        getResources().getString(R.string.ok), this).show();

            } else {

                start.setTime(formatter.parse(startED.getText().toString()));
                end.setTime(formatter.parse(endED.getText().toString()));

                // Check dates
                if (start.after(end)) {

                    relativeNotFound.setVisibility(View.VISIBLE);
                    relativeRecycler.setVisibility(View.INVISIBLE);
                    startED.setText(null);
                    endED.setText(null);

                    Functions.getModal(getResources().getString(R.string.error_in_dates),
                            getResources().getString(R.string.ok), this).show();
                } else {
                    if (!Functions.isNetworkAvailable(this)) {
                        AlertDialog.Builder dialog = Functions.checkConnectionAndAlert(this);
                        if (dialog != null) {
                            dialog.show();
                        }
                    } else {

                        // Load the registries for the chosen dates
                        getRegistry();

                        datesRelative.setVisibility(View.GONE);
                        relativeRecycler.setVisibility(View.VISIBLE);

                        actionRepeat.setVisible(true);
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the IMEI of the first operator whose name equals the selected text, or "" if there
     * is no match; position 0 (the user's own name) is not in listOperarioJSON unless an operator
     * has the same name.
     */
    private String getImeiSelectedOperario() {
        String imei = "";
        for (Operario operario : listOperarioJSON) {
            if (operario.getNombre().equals(spinnerOperario.getSelectedItem().toString())) {
                imei = operario.getImei();
                break;
            }
        }

        return imei;
    }

    private void getRegistry() {
        // Every callback below calls stopRefreshing to end this loading state, whether the request
        // succeeds or fails.
        onPreStartConnection(getString(R.string.loading));
        Date startDate = null;
        Date endTime = null;

        try {
            startDate = new SimpleDateFormat("dd/MM/yyyy").parse(startED.getText().toString());
            endTime = new SimpleDateFormat("dd/MM/yyyy").parse(endED.getText().toString());
            // The end date moves forward one day so the "bt" range covers the whole last day
            // chosen: an end of 10/03 is sent as 11/03.
            Calendar c = Calendar.getInstance();
            c.setTime(endTime);
            c.add(Calendar.DATE, 1);
            endTime = c.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Dates are sent in yyyy-MM-dd form, unlike the dd/MM/yyyy form the fields show.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        String formatedStartDate = dt.format(startDate);
        String formatedEndDate = dt.format(endTime);

        String query = Connections.BASE_URL + Connections.RelPresenciaContratas +
                "?transform=true" +
                "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getContrata(this);
                // An admin who picked an operator at position 1 or later filters by that
                // operator's IMEI; everyone else, including an admin left on position 0, filters
                // by their own ID.
                if (Functions.isAdmin(this) && spinnerOperario.getSelectedItemPosition() != 0) {
                    query = query+
                            "&filter%5B%5D=Operario%2Ceq%2C" + getImeiSelectedOperario();
                } else {
                    query = query+
                            "&filter%5B%5D=Operario%2Ceq%2C" + Functions.getID(this);
                }
                query = query +
                "&filter%5B%5D=Fecha%2Cbt%2C" + formatedStartDate + "%2C" + formatedEndDate;

        if (spinnerType.getSelectedItemPosition() != 0) {
            // Sends the shown label text ("entrada" or "salida" from resources) as the operation
            // value.
            query = query + "&filter%5B%5D=Operacion%2Ceq%2C" + spinnerType.getSelectedItem().toString();
        }

        if (spinnerLocation.getSelectedItemPosition() != 0) {
            // Before it is appended, the location name goes through getQRFullFormat and then
            // formatURLforQuery.
            query = query + "&filter%5B%5D=Ubicacion%2Ceq%2C" + Functions.formatURLforQuery(Functions.getQRFullFormat(spinnerLocation.getSelectedItem().toString(), this));
        }

        addToQueue(Connections.makeJsonObjectRequest(
                Request.Method.GET,
                query, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("RelPresenciaContratas");

                            // With no rows, a dialog is shown whose OK button runs resetSearch,
                            // bringing back the date form rather than an empty list.
                            if (jsonArray.length() == 0) {
                                AlertDialog.Builder builder = Functions.getModal(getString(R.string.app_name),
                                        getString(R.string.search_not_found),
                                        getString(R.string.ok),
                                        ConsultaActivity.this);

                                builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        resetSearch();
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    // Rows that can't be parsed into a Registry are logged and
                                    // skipped, and the rest are kept.
                                    Registry attendance = new Registry(jsonArray.getJSONObject(i));
                                    attendanceList.add(attendance);
                                } catch (JSONException e) {
                                    Log.e(Connections.TAG, e.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // reverseOrder uses Registry's natural ordering, so results are listed in
                        // descending order; setRecyclerView then rebinds the sorted list.
                        Collections.sort(attendanceList, Collections.reverseOrder());
                        setRecyclerView();
                        stopRefreshing();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopRefreshing();
                    }
                }, getApplicationContext()));
    }

    /**
     * The one place the loading state ends; every response and error callback here calls it.
     */
    private void stopRefreshing() {
        onConnectionFinished();
    }
}
