/*
 * Builds Volley requests for a server whose root address comes from the "gdp.server" system
 * property, and turns caching off on every request it builds. Each factory wraps a Volley request
 * type in an anonymous subclass that replaces a null or empty header map with a fresh HashMap.
 * Only the JSON-object overload of makeStringRequest adds a Content-Type header and rewrites every
 * 200 response to a fixed body. Callers add the returned request to their own queue. Separate
 * helpers build login headers and password-grant form parameters.
 */
package pw.brimelin.gdp.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connections
{
	/**
	 * Read once at class load, falling back to the built-in address; BASE_URL is computed from it
	 * at the same moment, so changing BASE_URL_ROOT later does not update BASE_URL.
	 */
	public static String BASE_URL_ROOT = System.getProperty("gdp.server", "http://203.0.113.10/");
	public static String BASE_URL      = BASE_URL_ROOT + "api.php/";

	public static String Configuracion        = "Configuracion";
	public static String CONTRATAS            = "Contratas";
	public static String OPERARIOS            = "Terminales";
    public static String OPERARIOS_CONTRATA   = "RelOperariosContratas";
    public static String RelPresenciaContratas= "RelPresenciaContratas";

    public static String TAG = "Admin";
	
	/**
	 * Returns a StringRequest with only the default headers; the response body reaches
	 * responseListener as raw text.
	 */
	public static StringRequest makeStringRequest(final int method, final String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener, final Context context)
    {
		StringRequest reque = new StringRequest(method, url, responseListener, errorListener) 
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError 
			{
				Map<String, String> headers = super.getHeaders();
				// Volley's base getHeaders returns Collections.emptyMap(), which cannot be written
				// to; swapping in a HashMap gives a map that headers can be put into.
				if (headers == null || headers.equals(Collections.emptyMap()))
					headers = new HashMap<String, String>();
				return headers;
			}
		};

        // With caching off, every call goes to the server.
        reque.setShouldCache(false);
		return reque;
	}

    /**
     * Shares its name with the string overload but builds a JsonObjectRequest that sends params as
     * a JSON body.
     */
    public static JsonObjectRequest makeStringRequest(final int method, final String url, JSONObject params, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, final Context context)
    {
        JsonObjectRequest reque = new JsonObjectRequest(method, url, params, responseListener, errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = super.getHeaders();
                if (headers == null || headers.equals(Collections.emptyMap()))
                    headers = new HashMap<String, String>();

                // This put works only because headers is now the mutable HashMap.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                // A 200 answer is reported as a fixed {"OK":"OK"} body
                if(response.statusCode == 200)
                {
                    try
                    {
                        // For example, a 200 with any body, even an empty one, reaches the
                        // listener as {"OK":"OK"}, and the server's own body is never seen.
                        return Response.success(new JSONObject("{\"OK\":\"OK\"}"), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (JSONException e)
                    {
                        Log.e(Connections.TAG, e.toString());
                        return null;
                    }
                }
                // Any other status, such as 201, goes through Volley's normal parsing, which
                // reports an error if the body is not valid JSON.
                return super.parseNetworkResponse(response);
            }
        };
        reque.setShouldCache(false);
        return reque;
    }



    /**
     * A plain JsonObjectRequest with the default headers, whose response is parsed as JSON by
     * Volley.
     */
    public static JsonObjectRequest makeJsonObjectRequest(final int method, final String url, JSONObject params, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, final Context context) {
        JsonObjectRequest reque = new JsonObjectRequest(method, url, params, responseListener, errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = super.getHeaders();
                if (headers == null || headers.equals(Collections.emptyMap()))
                    headers = new HashMap<String, String>();
                return headers;
            }
        };

        reque.setShouldCache(false);
        return reque;
    }



    /**
     * Sends no body, using the given method, and expects a JSON array back.
     */
    public static JsonArrayRequest makeJsonArrayRequest(final int method, final String url, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener, final Context context)
    {
        JsonArrayRequest reque = new JsonArrayRequest(method, url, null, responseListener, errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = super.getHeaders();
                if (headers == null || headers.equals(Collections.emptyMap()))
                    headers = new HashMap<String, String>();
                return headers;
            }
        };
        reque.setShouldCache(false);
        return reque;
    }

    /**
     * The url-only constructor issues a GET.
     */
    public static JsonArrayRequest makeJsonArrayRequest(final String url, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener, final Context context)
    {
        JsonArrayRequest reque = new JsonArrayRequest(url, responseListener, errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = super.getHeaders();
                if (headers == null || headers.equals(Collections.emptyMap()))
                    headers = new HashMap<String, String>();
                return headers;
            }
        };
        reque.setShouldCache(false);
        return reque;
    }
	
	/**
	 * Asks for JSON responses; no request built in this class attaches these headers.
	 */
	public static Map<String, String> loginHeaders()
	{
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		return headers;
	}
	
	/**
	 * Builds form fields for an OAuth2 password grant, adding fixed client_id and client_secret
	 * values to the user's credentials.
	 */
	public static Map<String, String> loginParams(String username, String password)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", "password");
		params.put("username", username);
		params.put("password", password);
		params.put("client_id", "YOUR_CLIENT_ID");
		params.put("client_secret", "YOUR_CLIENT_SECRET");
		return params;
	}
    /**
     * Fetches the mobile configuration as a JSON array with a GET to BASE_URL plus
     * "api/Configurador/Mobile".
     */
    public static JsonArrayRequest configurator(Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener, Context context)
    {
        return makeJsonArrayRequest(BASE_URL+"api/Configurador/Mobile", responseListener, errorListener, context);
    }
}
