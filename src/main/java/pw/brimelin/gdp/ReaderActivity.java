/*
 * Records a worker's entry or exit at a location, taken from a scanned QR code or picked from a
 * server-filled list, together with the device's GPS coordinates. onCreate binds the views, builds
 * the QR reader and wires the GPS panel, and onResume and onPause start and release the camera. A
 * scan or the skip button leads to qrFound, which stops scanning, starts location updates and
 * shows the entry and exit buttons. Tapping one of those buttons sets entryType and enables
 * sending. sendRegistry checks connectivity and GPS, then startConnection posts the record. Fields
 * carry the shared state between these steps: qrTextComplete, skipQR, entryType, latitude,
 * longitude and foundGPS.
 */
package pw.brimelin.gdp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoTextView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.brimelin.gdp.utils.BaseActivity;
import pw.brimelin.gdp.utils.Connections;
import pw.brimelin.gdp.utils.Functions;
import pw.brimelin.gdp.utils.PrefKeys;

public class ReaderActivity extends BaseActivity implements OnLocationUpdatedListener {

    @BindView(R.id.locationTX)
    TextView locationTX;
    @BindView(R.id.camera_view)
    SurfaceView surfaceView;
    @BindView(R.id.gpsTX)
    TextView gpsTX;
    @BindView(R.id.enterBT)
    RelativeLayout enterBT;
    @BindView(R.id.exitBT)
    RelativeLayout exitBT;
    @BindView(R.id.locationIM)
    ImageView locationIM;
    @BindView(R.id.apuntaTX)
    RobotoTextView apuntaTX;
    @BindView(R.id.sendB)
    RobotoButton sendB;
    @BindView(R.id.camaraLayout)
    RelativeLayout camaraLayout;
    @BindView(R.id.buttonsLayout)
    RelativeLayout buttonsLayout;
    @BindView(R.id.imageViewEnter)
    ImageView imageViewEnter;
    @BindView(R.id.imageViewExit)
    ImageView imageViewExit;
    @BindView(R.id.enterTX)
    RobotoTextView enterTX;
    @BindView(R.id.exitTX)
    RobotoTextView exitTX;
    @BindView(R.id.spinnerLocation)
    Spinner spinnerLocation;
    @BindView(R.id.skipQRBt)
    RobotoButton skipQRBt;

    /**
     * Created in startQRReader during onCreate, so it already exists when onResume and onPause use
     * it.
     */
    QREader qrEader;

    /**
     * True while the camera view is shown; onPresecia shows the entry and exit buttons only once
     * this is false.
     */
    boolean camaraActive = true;
    /**
     * sendRegistry sends only while this is true; it starts true and onPresecia sets it true
     * again.
     */
    boolean presenciaSelected = true;
    /**
     * Set by the skip button; startConnection then sends the spinner selection instead of the
     * scanned text. resetCamera clears it.
     */
    boolean skipQR = false;
    /**
     * Assigned in onCreateOptionsMenu; qrFound and resetCamera toggle its visibility.
     */
    MenuItem actionRepeat;
    RelativeLayout gpsLayout;
    /**
     * Becomes true on the first location update; until then sendRegistry asks the user before
     * sending.
     */
    boolean foundGPS = false;
    /**
     * Latitude and longitude stay 0.0 until onLocationUpdated runs, and those zeros are what gets
     * sent or shown on the map without a fix.
     */
    double latitude;
    double longitude;
    /**
     * Replaced on every lookGPSPosition call; onDestroy stops the provider held here at that time.
     */
    private LocationGooglePlayServicesProvider provider;
    /**
     * Holds "ENTRADA" or "SALIDA" and is sent as the Operacion field; it stays null until the
     * entry or exit button is tapped.
     */
    String entryType;
    /**
     * Raw text of the last QR scan, kept unformatted because startConnection sends it as the
     * Ubicacion value.
     */
    String qrTextComplete = "";

    /**
     * Rebuilt on each populateLocationsSpinner call and shared with the adapter, which reads from
     * the same list.
     */
    private ArrayList<String> listLocationSpinner;
    private ArrayAdapter<String> dataAdapterLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        ButterKnife.bind(this);
        // gpsLayout has no @BindView, so it is looked up by hand after binding.
        gpsLayout = findViewById(R.id.gpsLayout);
        invalidateOptionsMenu();
        setActionBar();
        // Must run before onResume, which calls initAndStart on the reader built here.
        startQRReader();
        // Attaches the tap listener that opens the map from the GPS panel.
        mapLocationListener();
    }

    @OnClick(R.id.skipQRBt)
    public void skipQR(){
        // Takes the same path as a real scan, then swaps the scanned-location label for a location
        // spinner.
        qrFound();
        locationTX.setVisibility(View.GONE);
        spinnerLocation.setVisibility(View.VISIBLE);
        skipQRBt.setVisibility(View.GONE);
        populateLocationsSpinner();
        skipQR = true;
    }

    private void populateLocationsSpinner() {
        // Shows the loading state; both response paths end it through stopRefreshing.
        onPreStartConnection(getString(R.string.loading));

        listLocationSpinner = new ArrayList<String>();

        // The encoded query is filter[]=IdEmpresa,eq,<company id>&filter[]=IdContrata,eq,<saved
        // IdContrata>, and IdContrata is an empty string when it is not in preferences.
        String url = Connections.BASE_URL + "Ubicaciones?transform=true&filter%5B%5D=IdEmpresa%2Ceq%2C" + Functions.getCompanyID(this) + "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getPrefs(this).getString(PrefKeys.IDCONTRATA.toString(), "");
        JsonObjectRequest jsonObjectRequest = Connections.makeJsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray ubicaciones = response.getJSONArray("Ubicaciones");
                            // An empty result still gives the spinner one entry, so it is never
                            // blank.
                            if(ubicaciones.length() == 0){
                                listLocationSpinner.add("No hay ubicaciones");
                            }
                            for (int i = 0; i < ubicaciones.length(); i++) {
                                // A bad entry is logged and skipped, so the other names still
                                // load.
                                try {
                                    listLocationSpinner.add(ubicaciones.getJSONObject(i).getString("Nombre"));
                                }catch (JSONException e){
                                    Log.e(Connections.TAG, e.toString());
                                }
                            }
                            // The adapter is assigned below, after the request is queued; this
                            // works because the response callback runs later, after the method has
                            // returned.
                            dataAdapterLocation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerLocation.setAdapter(dataAdapterLocation);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stopRefreshing();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopRefreshing();
                    }
                }, getApplicationContext()
        );
        addToQueue(jsonObjectRequest);

        // Wraps the same list the callback fills, so names added on response appear in the
        // spinner.
        dataAdapterLocation = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listLocationSpinner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reader, menu);
        actionRepeat = menu.findItem(R.id.action_repear);
        // The repeat action stays hidden until a QR code has been found.
        actionRepeat.setVisible(false);
        return true;
    }

    private void setActionBar(){
        ActionBar actionBar = getSupportActionBar();
        // Customize the back button
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.FichadorActivity));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }else if (item.getItemId() == R.id.action_repear) {
            // The repeat action returns the screen to scanning mode.
            resetCamera();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startQRReader(){
        qrEader = new QREader.Builder(this, surfaceView, new QRDataListener() {
            // Posting through locationTX runs the update on the UI thread, where the views can be
            // changed.
            @Override public void onDetected(final String data) {
                locationTX.post(new Runnable() {
                    @Override
                    public void run() {
                        qrTextComplete = data;
                        // Codes starting with "E:" are shown in a formatted form, but
                        // qrTextComplete keeps the raw text for sending.
                        if(qrTextComplete.startsWith("E:")){
                            locationTX.setText(Functions.getQRShowFormat(qrTextComplete));
                        }else{
                            locationTX.setText(qrTextComplete);
                        }
                        qrFound();
                    }
                });
            }
        })
                .facing(QREader.BACK_CAM)
                .enableAutofocus(true)
                .height(surfaceView.getHeight())
                .width(surfaceView.getWidth())
                .build();
    }

    public void qrFound(){
        // Location updates start only once a location is known, that is, from a scan or the skip
        // button.
        lookGPSPosition();
        camaraLayout.setVisibility(View.GONE);
        gpsLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        apuntaTX.setVisibility(View.GONE);
        camaraActive = false;
        onPresecia();
        actionRepeat.setVisible(true);
        // Scanning stops here; resetCamera starts it again.
        qrEader.stop();
    }

    @Override protected void onResume() {
        super.onResume();
        // Reopens the camera each time the screen returns to the foreground.
        qrEader.initAndStart(surfaceView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while the screen is in the background; onResume starts it again.
        qrEader.releaseAndCleanup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the location updates that lookGPSPosition started, so they stop with the screen.
        if (provider != null) {
            SmartLocation.with(this).location(provider).stop();
        }
    }

    public void lookGPSPosition(){
        // Each call creates a new provider and stores it, so onDestroy can reach the most recent
        // one.
        provider = new LocationGooglePlayServicesProvider();
        // Tells the location library to check the device's location settings when it starts.
        provider.setCheckLocationSettings(true);

        SmartLocation smartLocation = new SmartLocation.Builder(this).logging(true).build();

        // This activity is the listener, so each fix arrives in onLocationUpdated.
        smartLocation.location(provider).start(this);
    }

    @Override
    public void onLocationUpdated(Location location) {
        longitude = location.getLongitude();
        // These coordinates are read later by gpsPlaces and startConnection.
        latitude = location.getLatitude();

        foundGPS = true;
        gpsTX.setText(getString(R.string.found_gps));
    }

    public void mapLocationListener(){
        // A tap on the GPS panel opens the map; any Play Services exception is only printed, and
        // the screen stays as it is.
        gpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    gpsPlaces();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void gpsPlaces() throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        Intent intent = new Intent(getApplicationContext(), MapActivity.class);
        // Passes the current coordinates, which are 0.0 if no fix has arrived yet.
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivity(intent);
    }

    @OnClick(R.id.sendB)
    public void sendRegistry(){
        if(presenciaSelected){
            // A non-null builder is an alert about the connection, and it is shown instead of
            // sending.
            AlertDialog.Builder builder = Functions.checkConnectionAndAlert(this);
            if(builder != null){
                builder.show();
            }else{
                // Without a GPS fix, the record is sent only when the user taps yes, carrying
                // whatever coordinates are stored.
                if(!foundGPS){
                    AlertDialog.Builder builderGPS = Functions.checkGPSAlert(this);
                    builderGPS.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            startConnection();
                        }
                    });
                    builderGPS.show();
                }else{
                    startConnection();
                }
            }
        }
    }

    @OnClick(R.id.enterBT)
    public void sendEntrada(){
        // The chosen operation is kept in entryType, and the send button becomes usable only after
        // a choice is made.
        entryType = "ENTRADA";
        selectBordersEntrada();
        enableSendButton();
    }

    @OnClick(R.id.exitBT)
    public void sendSalida(){
        entryType = "SALIDA";
        selectBordersSalida();
        enableSendButton();
    }

    public void enableSendButton(){
        sendB.setVisibility(View.VISIBLE);
        sendB.setAlpha(1);
        sendB.setEnabled(true);
    }

    public void disableSendButton(){
        // INVISIBLE keeps the button's space in the layout, and both option backgrounds go back to
        // plain white.
        sendB.setVisibility(View.INVISIBLE);
        sendB.setAlpha(0.45f);
        sendB.setEnabled(false);
        enterBT.setBackground(ContextCompat.getDrawable(this, R.color.white));
        exitBT.setBackground(ContextCompat.getDrawable(this, R.color.white));
    }

    public void onPresecia(){
        presenciaSelected = true;
        // The entry and exit buttons appear only after scanning has ended.
        if(!camaraActive) {
            enterBT.setVisibility(View.VISIBLE);
            exitBT.setVisibility(View.VISIBLE);
        }
    }

    public void resetCamera(){
        // Undoes qrFound: hides the send controls, shows the camera again and restarts detection.
        disableSendButton();
        actionRepeat.setVisible(false);
        camaraActive= true;
        camaraLayout.setVisibility(View.VISIBLE);
        gpsLayout.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
        apuntaTX.setVisibility(View.VISIBLE);
        qrEader.start();
        // Restores both options to their unselected colours, red for exit and green for enter.
        imageViewExit.setColorFilter(ContextCompat.getColor(this, R.color.red));
        exitTX.setTextColor(ContextCompat.getColor(this, R.color.accent));

        imageViewEnter.setColorFilter(ContextCompat.getColor(this, R.color.green));
        enterTX.setTextColor(ContextCompat.getColor(this, R.color.accent));
        spinnerLocation.setVisibility(View.GONE);
        locationTX.setVisibility(View.VISIBLE);
        skipQRBt.setVisibility(View.VISIBLE);
        // Later sends use a scanned code again instead of the spinner.
        skipQR = false;
    }

    public void selectBordersSalida(){
        exitBT.setBackground(ContextCompat.getDrawable(this, R.drawable.borders));
        enterBT.setBackground(ContextCompat.getDrawable(this, R.color.white));
        imageViewEnter.setColorFilter(ContextCompat.getColor(this, R.color.grey));
        imageViewExit.setColorFilter(ContextCompat.getColor(this, R.color.red));
        exitTX.setTextColor(ContextCompat.getColor(this, R.color.accent));
        enterTX.setTextColor(ContextCompat.getColor(this, R.color.grey));
    }

    public void selectBordersEntrada(){
        enterBT.setBackground(ContextCompat.getDrawable(this, R.drawable.borders));
        exitBT.setBackground(ContextCompat.getDrawable(this, R.color.white));
        imageViewExit.setColorFilter(ContextCompat.getColor(this, R.color.grey));
        imageViewEnter.setColorFilter(ContextCompat.getColor(this, R.color.green));
        enterTX.setTextColor(ContextCompat.getColor(this, R.color.accent));
        exitTX.setTextColor(ContextCompat.getColor(this, R.color.grey));
    }

    private void startConnection(){
        onPreStartConnection(getString(R.string.loading));
        String url = Connections.BASE_URL + "Presencia";

        JSONObject jsonObject = new JSONObject();
        try {
            // With skipQR, the spinner's selected name is turned into the full QR form by
            // Functions.getQRFullFormat; otherwise the raw scanned text is used as it is.
            String qrComplete = (skipQR) ? Functions.getQRFullFormat(spinnerLocation.getSelectedItem().toString(), this) : qrTextComplete ;
            jsonObject.put("Operario", Functions.getID(this));
            jsonObject.put("Ubicacion", qrComplete);
            jsonObject.put("Fecha", Functions.getDateFormated());
            jsonObject.put("Operacion", entryType);
            jsonObject.put("lat", latitude);
            jsonObject.put("lon", longitude);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with the fields set
            // before the failure.
            Log.e(Connections.TAG, e.toString());
        }

        // The record goes in as a POST body, and the success listener receives the response as a
        // JSONObject.
        addToQueue(Connections.makeStringRequest(Request.Method.POST,
                url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // After a successful post, a second GET to cp_Presencia.php is queued; its
                        // result is only logged, and its error just ends the loading state.
                        JsonObjectRequest jsonObjectRequest = Connections.makeJsonObjectRequest(
                                Request.Method.GET,
                                Connections.BASE_URL_ROOT + "/cp_Presencia.php",
                                null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.i("procedures", "ProceduresExecuted");
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        stopRefreshing();
                                    }
                                }, getApplicationContext()
                        );
                        addToQueue(jsonObjectRequest);

                        // The loading state ends without waiting for that second request.
                        stopRefreshing();
                        AlertDialog.Builder builder = Functions.getModal(getString(R.string.app_name), getString(R.string.send_registry_correct), getString(R.string.ok), ReaderActivity.this);
                        // Confirming the success dialog closes the screen, and the registration
                        // ends there.
                        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                        builder.show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure an error dialog is shown and the screen stays open, so the
                        // user can send again.
                        Functions.getModalError(ReaderActivity.this).show();
                        stopRefreshing();
                    }
                }, getApplicationContext()
        ));
    }

    private void stopRefreshing(){
        // Ends the loading state started by onPreStartConnection.
        onConnectionFinished();
    }
}
