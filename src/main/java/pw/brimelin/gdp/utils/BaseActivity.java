/*
 * Gives each screen a lazily created Volley queue, one non-cancelable loading dialog and a
 * keyboard hider. Callers must pair onPreStartConnection with onConnectionFinished on every
 * response path, because the user cannot close the dialog.
 */
package pw.brimelin.gdp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Common base of the screens: one Volley request queue, the loading dialog shown while a request
 * runs, and hiding the soft keyboard.
 */
public class BaseActivity extends AppCompatActivity {

    private RequestQueue requestQueue;
    private ProgressDialog progressDialog;

    public void addToQueue(Request request) {
        // The queue is built on first use from the application context and reused by every later
        // request of this activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    public void onPreStartConnection(String message) {
        // Repeated calls reuse one dialog and only change its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void onConnectionFinished() {
        // Calling this when nothing is showing does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
