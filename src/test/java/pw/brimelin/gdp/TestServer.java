package pw.brimelin.gdp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pw.brimelin.gdp.utils.Functions;
import pw.brimelin.gdp.utils.PrefKeys;

/** Starts the server stand-in for the tests, points gdp.server at it, and waits as a user would. */
final class TestServer {

    private static String url;

    static synchronized void start() throws Exception {
        if (url != null) {
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Process server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/server-" + port + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        url = "http://127.0.0.1:" + port + "/";
        System.setProperty("gdp.server", url);
    }

    /** Signs a user in as LoginActivity and MenuActivity leave the prefs. */
    static Context signIn(String id, String perfil, String contrata) {
        Context context = RuntimeEnvironment.getApplication();
        Functions.getPrefs(context).edit()
                .putString(PrefKeys.ID.toString(), id)
                .putString(PrefKeys.IDEMPRESA.toString(), "1")
                .putString(PrefKeys.NOMBRE.toString(), "Usuario " + id)
                .putString(PrefKeys.PERFIL.toString(), perfil)
                .putString(PrefKeys.IDCONTRATA.toString(), contrata)
                .putBoolean(PrefKeys.LOGUEADO.toString(), true)
                .commit();
        return context;
    }

    /** The rows of a table on the server whose filters (Col,op,value) hold. */
    static JSONArray rows(String table, String... filters) throws Exception {
        StringBuilder query = new StringBuilder(url + "api.php/" + table + "?transform=true");
        for (String filter : filters) {
            query.append("&filter%5B%5D=").append(Functions.formatURLforQuery(filter));
        }
        try (InputStream in = new URL(query.toString()).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray(table);
        }
    }

    /** Taps a view and lets the screen settle, which also re-enables ButterKnife's debounced clicks. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where Volley answers, until the condition holds; 10 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for an alert with this message and returns it. */
    static AlertDialog dialog(final String message) throws Exception {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
