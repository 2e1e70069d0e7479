/*
 * Signs the user in by phone number and remembers who signed in. onCreate checks the stored
 * signed-in flag first and goes straight to the menu if it is set. Otherwise the button runs
 * login, which looks the trimmed number up on the server. It writes the first matching record's
 * ids, name and profile into the shared prefs, together with the typed phone and the flag, and
 * then opens the menu. openMenu finishes this activity, so Back from the menu does not return
 * here.
 */
package pw.brimelin.gdp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.brimelin.gdp.utils.BaseActivity;
import pw.brimelin.gdp.utils.Connections;
import pw.brimelin.gdp.utils.Functions;
import pw.brimelin.gdp.utils.PrefKeys;

/**
 * Launcher. The user signs in once with the phone number of his terminal; who he is stays in the
 * prefs, and a signed-in user goes straight to the menu.
 */
public class LoginActivity extends BaseActivity {

    EditText phoneED;
    Button loginBt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so a signed-in user never inflates the login
        // layout; the return also skips the button wiring.
        if (Functions.getPrefs(this).getBoolean(PrefKeys.LOGUEADO.toString(), false)) {
            openMenu();
            return;
        }
        setContentView(R.layout.activity_login);
        phoneED = findViewById(R.id.phoneED);
        loginBt = findViewById(R.id.loginBt);
        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        final String telefono = phoneED.getText().toString().trim();
        // Because of the trim, whitespace-only input counts as empty, and no request is sent.
        if (telefono.length() == 0) {
            Functions.getModal(getString(R.string.empty_phone), getString(R.string.ok), this).show();
            return;
        }
        hideKeyboard();
        onPreStartConnection(getString(R.string.loading));
        // The filter is the percent-encoded form of filter[]=Telefono,eq, followed by the encoded
        // number; the reply is read as a JSON array held under the OPERARIOS key.
        addToQueue(Connections.makeJsonObjectRequest(
                Request.Method.GET,
                Connections.BASE_URL + Connections.OPERARIOS +
                        "?transform=true" +
                        "&filter%5B%5D=Telefono%2Ceq%2C" + Functions.formatURLforQuery(telefono), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both listeners close the loading dialog first, since it is not
                        // cancelable and nothing else dismisses it.
                        onConnectionFinished();
                        try {
                            JSONArray terminales = response.getJSONArray(Connections.OPERARIOS);
                            if (terminales.length() == 0) {
                                Functions.getModal(getString(R.string.unknown_phone), getString(R.string.ok), LoginActivity.this).show();
                                return;
                            }
                            // When several records match, only the first is used.
                            JSONObject terminal = terminales.getJSONObject(0);
                            // Each getString runs while the chain is built, so a missing field
                            // throws before apply and nothing is stored; the catch then shows the
                            // generic error and the user stays on this screen.
                            Functions.getPrefs(LoginActivity.this).edit()
                                    .putString(PrefKeys.ID.toString(), terminal.getString("Id"))
                                    .putString(PrefKeys.IDEMPRESA.toString(), terminal.getString("IdEmpresa"))
                                    .putString(PrefKeys.NOMBRE.toString(), terminal.getString("Nombre"))
                                    .putString(PrefKeys.PERFIL.toString(), terminal.getString("Perfil"))
                                    .putString(PrefKeys.TELEFONO.toString(), telefono)
                                    .putBoolean(PrefKeys.LOGUEADO.toString(), true)
                                    .apply();
                            openMenu();
                        } catch (JSONException e) {
                            Functions.getModalError(LoginActivity.this).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onConnectionFinished();
                        Functions.getModalError(LoginActivity.this).show();
                    }
                }, getApplicationContext()));
    }

    private void openMenu() {
        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }
}
