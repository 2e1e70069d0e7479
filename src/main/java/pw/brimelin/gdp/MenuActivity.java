/*
 * Loads the contracts linked to the signed-in operator and lets the operator choose one. onCreate
 * binds the views and starts one GET filtered by the operator id from the prefs. The response
 * fills two parallel lists, ids and descriptions, hands the descriptions to the spinner and stores
 * the first contract. Each later selection writes the id and description at that position back to
 * the prefs.
 */
package pw.brimelin.gdp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.brimelin.gdp.utils.BaseActivity;
import pw.brimelin.gdp.utils.Connections;
import pw.brimelin.gdp.utils.Functions;
import pw.brimelin.gdp.utils.PrefKeys;

/**
 * Main menu. The operator chooses the contract he works on, then opens the clock-in screen or
 * the records screen, which both read the chosen contract from the prefs.
 */
public class MenuActivity extends BaseActivity {

    @BindView(R.id.fichadorBt)
    Button fichadorBt;
    @BindView(R.id.consulaBt)
    Button consulaBt;
    @BindView(R.id.spinnerContrata)
    Spinner spinnerContrata;
    @BindView(R.id.contrataRelative)
    RelativeLayout contrataRelative;

    /**
     * Kept index-aligned with listContrataId: position N of the spinner is the contract
     * listContrataId.get(N).
     */
    private ArrayList<String> listContrataSpinner = new ArrayList<>();
    private ArrayList<String> listContrataId = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        ButterKnife.bind(this);
        populateContrataSpinner();
    }

    private void populateContrataSpinner() {
        // Registered before the adapter is set, so any selection the spinner reports once it has
        // an adapter is also written to the prefs.
        spinnerContrata.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chooseContrata(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        onPreStartConnection(getString(R.string.loading));
        // Functions.getID returns "" when no id is stored, which leaves the filter value empty.
        addToQueue(Connections.makeJsonObjectRequest(
                Request.Method.GET,
                Connections.BASE_URL + Connections.OPERARIOS_CONTRATA +
                        "?transform=true" +
                        "&filter%5B%5D=Operario%2Ceq%2C" + Functions.getID(this), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray(Connections.OPERARIOS_CONTRATA);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Both getString calls run before either add, so an item missing a
                                // field throws before either list grows; the lists keep the same
                                // length and the item is only logged.
                                try {
                                    JSONObject contrata = jsonArray.getJSONObject(i);
                                    String descripcion = contrata.getString("DescripcionContrata");
                                    listContrataId.add(contrata.getString("IdContrata"));
                                    listContrataSpinner.add(descripcion);
                                } catch (JSONException e) {
                                    Log.e(Connections.TAG, e.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ArrayAdapter<String> dataAdapterContrata = new ArrayAdapter<>(MenuActivity.this, android.R.layout.simple_spinner_item, listContrataSpinner);
                        dataAdapterContrata.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerContrata.setAdapter(dataAdapterContrata);
                        // The first contract is chosen until the user picks another. With a single
                        // one there is nothing to pick, so the spinner stays hidden.
                        contrataRelative.setVisibility(listContrataSpinner.size() > 1 ? View.VISIBLE : View.GONE);
                        // With no contracts nothing is written, so the prefs keep whatever
                        // contract they held before.
                        if (!listContrataSpinner.isEmpty()) {
                            chooseContrata(0);
                        }
                        // On success the dialog closes only after the spinner is set up.
                        onConnectionFinished();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onConnectionFinished();
                        Functions.getModalError(MenuActivity.this).show();
                    }
                }, getApplicationContext()));
    }

    /**
     * position must be a valid index of both lists; the adapter is built on listContrataSpinner,
     * so spinner positions match list indices.
     */
    private void chooseContrata(int position) {
        Functions.getPrefs(this).edit()
                .putString(PrefKeys.IDCONTRATA.toString(), listContrataId.get(position))
                .putString(PrefKeys.DESCRIPCIONCONTRATA.toString(), listContrataSpinner.get(position))
                .apply();
    }

    public void openReader() {
        startActivity(new Intent(this, ReaderActivity.class));
    }

    public void openConsulta() {
        Intent intent = new Intent(this, ConsultaActivity.class);
        // The description also travels as the "Contrata" extra, and is empty when no contract has
        // been stored.
        intent.putExtra("Contrata", Functions.getPrefs(this).getString(PrefKeys.DESCRIPCIONCONTRATA.toString(), ""));
        startActivity(intent);
    }
}
