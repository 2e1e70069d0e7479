/*
 * Static helpers shared by the screens: reading the signed-in user and the chosen contract from
 * one private SharedPreferences file, building and parsing location QR texts, and formatting
 * timestamps and URL values. They also check connectivity and build alert dialogs. The pref
 * getters return "" when a key is missing, so callers see an empty id rather than null. Every
 * dialog builder ends in the three-argument getModal, whose single button is a negative one that
 * only closes the dialog.
 */
package pw.brimelin.gdp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pw.brimelin.gdp.R;

public class Functions
{
    public static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences(PrefKeys.NAME.toString(), Context.MODE_PRIVATE);
    }

    public static String getID(Context context)
    {
        return getPrefs(context).getString(PrefKeys.ID.toString(), "");
    }

    public static String getCompanyID(Context context)
    {
        return getPrefs(context).getString(PrefKeys.IDEMPRESA.toString(), "");
    }

    public static String getContrata(Context context)
    {
        return getPrefs(context).getString(PrefKeys.IDCONTRATA.toString(), "");
    }

    public static boolean isAdmin(Context context)
    {
        // The match is exact and case-sensitive; a missing profile reads as "" and gives false.
        return "INSPECTOR".equals(getPrefs(context).getString(PrefKeys.PERFIL.toString(), ""));
    }

    /** The text of a location QR code: E:&lt;company id&gt;:&lt;location name&gt;. */
    public static String getQRFullFormat(String name, Context context)
    {
        // For example, company 1 and "Hospital Norte" give E:1:Hospital Norte.
        return "E:" + getCompanyID(context) + ":" + name;
    }

    /** The location name of a QR code, the text after its second ':'. */
    public static String getQRShowFormat(String code)
    {
        // For "E:1:Hospital Norte" the colons sit at 1 and 3, so the result starts at index 4:
        // "Hospital Norte". With fewer than two colons the inner search returns -1, -1 + 1 is 0,
        // and the whole code comes back unchanged.
        return code.substring(code.indexOf(':', code.indexOf(':') + 1) + 1);
    }

    /** Now, in the form the server stores and Registry parses. */
    public static String getDateFormated()
    {
        // Locale.ENGLISH keeps the digits ASCII whatever the device language, e.g. 2026-12-01
        // 08:00:00; the time is in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static String formatURLforQuery(String value)
    {
        try
        {
            // Spaces become '+' and other reserved characters become %XX, e.g. "600 000" gives
            // 600+000; the catch returns the raw value only if UTF-8 were unsupported.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /** Null when there is a connection, else the no-connection alert. */
    public static AlertDialog.Builder checkConnectionAndAlert(Context context)
    {
        if (isNetworkAvailable(context))
            return null;
        return getModal(context.getString(R.string.app_name), context.getString(R.string.no_connection), context.getString(R.string.ok), context);
    }

    /** Asks whether to send without a GPS position; the caller adds the "yes" button. */
    public static AlertDialog.Builder checkGPSAlert(Context context)
    {
        return getModal(context.getString(R.string.app_name), context.getString(R.string.gps_not_found), context.getString(R.string.no), context);
    }

    public static AlertDialog.Builder getModal(String title, String message, String button, Context context)
    {
        return getModal(message, button, context).setTitle(title);
    }

    /** The button closes the dialog; callers may replace it with setNegativeButton. */
    public static AlertDialog.Builder getModal(String message, String button, Context context)
    {
        // A null listener means the button only dismisses the dialog.
        return new AlertDialog.Builder(context).setMessage(message).setNegativeButton(button, null);
    }

    public static AlertDialog.Builder getModalError(Context context)
    {
        return getModal(context.getString(R.string.app_name), context.getString(R.string.error), context.getString(R.string.ok), context);
    }
}
