/*
 * Opens a full-screen WebView on the Google Maps query page for the coordinates passed as the
 * "latitude" and "longitude" double extras, with an Up button that acts as Back.
 */
package pw.brimelin.gdp;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pw.brimelin.gdp.utils.BaseActivity;

/** Shows the map page with a marker at the latitude and longitude extras. */
public class MapActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links and redirects load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // A missing extra falls back to 0, so an intent without coordinates shows 0,0; the doubles
        // are joined in their Java string form, e.g. 40.4168 and -3.7038 give q=40.4168,-3.7038.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        webView.loadUrl("https://maps.google.com/maps?q=" + latitude + "," + longitude);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
