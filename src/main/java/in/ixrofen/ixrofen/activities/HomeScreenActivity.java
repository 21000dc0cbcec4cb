/*
 * Shows a map of pickup points and the device's position, and opens CameraOrEventActivity from a
 * floating button. onCreate starts the map load, the Play services location client and a POST for
 * pickup points all at once. The points land in the shared pickPoints list, and whichever comes
 * second, onMapReady or the network response, draws their markers, so either arrival order works.
 * Once the client connects, onConnected asks for location updates, and onLocationChanged turns
 * each one into a single moving current-position marker. onResume re-checks Play services,
 * connectivity, location permission and the login session each time the screen returns.
 */
package in.ixrofen.ixrofen.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.d.SessionManager;
import in.ixrofen.ixrofen.model.PickupPoint;
import in.ixrofen.ixrofen.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements both the framework LocationListener and the Play services one, but only the
 * Play services listener is registered (in onConnected); the provider callbacks below belong to
 * the framework interface and are left empty.
 */
public class HomeScreenActivity extends FragmentActivity implements LocationListener, com.google.android.gms.location.LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    private static final String LOG_TAG = "HomeScreenActivity";

    /**
     * Built once by buildGoogleApiClient and disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;
    /**
     * The latest fix from onLocationChanged, recorded even while the map is not ready yet.
     */
    private Location lastLocation;
    /**
     * The one current-position marker; onLocationChanged removes and replaces it on every fix, so
     * at most one is on the map.
     */
    Marker currentMarker;

    /**
     * Created in onCreate before the fetch is queued and before onMapReady can run;
     * fetchPickPoints appends to it and onMapReady reads it.
     */
    List<PickupPoint> pickPoints;

    private LinearLayout fabLayout;
    private FloatingActionButton startFab;
    private TextView downloadFabText;
    private ProgressDialog pickPointsDialog, loadingDialog;
    /**
     * Icon for pickup point markers. It is set late in onCreate, but the Volley response and
     * onMapReady are both delivered on the main thread after onCreate returns, so it is always
     * ready when addPickPointMarker reads it.
     */
    Bitmap markerBitmap;

    private SessionManager session;

    /**
     * Written by createLocationRequest (10 s, high accuracy) and by onConnected (1 s, balanced
     * power); whichever runs last leaves its value here.
     */
    protected LocationRequest locationRequest;
    protected LocationSettingsRequest locationSettingsRequest;
    private GoogleMap googleMap;


    /**
     * Returns true only when an active network reports connected. In that case it dismisses the
     * given dialog (checkPlayServices passes null) and asks for location permission if either one
     * is missing. Offline, it opens the no-internet dialog and returns false, so each failed
     * Refresh leads to a new dialog.
     */
    private Boolean checkInternetConnection(DialogInterface dialog) {
        boolean flag = false;
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (dialog != null)
                dialog.dismiss();
            if (!hasLocationPermission()) {
                this.requestLocationPermission();
            }
            flag = true;
        } else {
            showNoInternetDialog();
        }
        return flag;
    }

    /**
     * The indefinite length keeps the snackbar on screen until it is dismissed, so the user has to
     * act on it.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              final View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * The connectivity and permission checks run only when Play services are usable; otherwise a
     * long toast shows, after any resolution dialog that isPlayServicesAvailable opened.
     */
    private void checkPlayServices() {
        if (isPlayServicesAvailable()) {
            checkInternetConnection(null);
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_google_playservice_available,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_alert_no_intenet);
        builder.setMessage(R.string.msg_alert_no_internet);
        // Refresh hands this dialog back to checkInternetConnection, which dismisses it when
        // online or opens a fresh dialog when still offline.
        builder.setPositiveButton(getString(R.string.btn_label_refresh), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (checkInternetConnection(dialog)) {
                    if (!hasLocationPermission()) {
                        if (!hasLocationPermission()) {
                            requestLocationPermission();
                        }
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean hasLocationPermission() {
        int permissionstate1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionstate2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse must be granted; either one missing counts as no permission.
        return permissionstate1 == PackageManager.PERMISSION_GRANTED &&
                permissionstate2 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // Provide additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        boolean fineLocationPermission = ActivityCompat.shouldShowRequestPermissionRationale(HomeScreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseLocationPermission = ActivityCompat.shouldShowRequestPermissionRationale(HomeScreenActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // A rationale is due when the user has refused either permission before. The snackbar
        // holds back the system prompt until OK is tapped. Both branches use request code 34, so
        // results for either path arrive under the same code.
        if (fineLocationPermission || coarseLocationPermission) {
            Log.i(LOG_TAG, "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale, android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(HomeScreenActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    34);
                        }
                    });
        } else {

            // Location permission has not been granted yet. Request it directly.
            Log.i(LOG_TAG, "Requesting permission");
            ActivityCompat.requestPermissions(HomeScreenActivity.this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    34);
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    private void buildGoogleApiClient() {
        // This guard means the calls from onCreate and onMapReady build and connect only one
        // client.
        if (googleApiClient != null) return;
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // connect returns at once; updates are requested later, in onConnected.
        googleApiClient.connect();
    }

    // Checks the location settings and asks the user to resolve them when required
    private void checkLocationSettings() {
        // This request only describes needs to the settings check (high accuracy, 30 s interval, 5
        // s fastest) and is never used to receive updates.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30000L);
        mLocationRequest.setFastestInterval(5000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult settingsResult) {
                Status status = settingsResult.getStatus();
                settingsResult.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED acts, by opening the system dialog to change settings
                // with request code 1. SUCCESS and any other status code do nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(HomeScreenActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                }
            }
        });
    }


    /**
     * Shows a non-cancelable progress dialog that the success or error callback dismisses, then
     * queues a POST whose reply is parsed into PickupPoint objects appended to pickPoints.
     */
    private void fetchPickPoints() {
        pickPointsDialog = new ProgressDialog(this);
        pickPointsDialog.setMessage(getResources().getString(R.string.loading_pickup_points));
        pickPointsDialog.setCancelable(false);
        pickPointsDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://api.acme.example/mobile_api/get_pickpoints.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(LOG_TAG, response.toString());
                if (pickPointsDialog != null && pickPointsDialog.isShowing()) {
                    pickPointsDialog.dismiss();
                }


                // An empty body gets the same toast as a network failure, and nothing is parsed.
                if (response == null || response.length() == 0) {
                    Toast.makeText(HomeScreenActivity.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // Every entry must carry all five string fields. A missing field throws
                        // JSONException and ends the loop, but points appended before it stay in
                        // the list and are still drawn below.
                        JSONArray pickPointsArray = jObj.getJSONArray("pickpoints");
                        for (int i = 0; i < pickPointsArray.length(); i++) {
                            JSONObject pickPoint = pickPointsArray.getJSONObject(i);
                            PickupPoint pick = new PickupPoint();
                            pick.setId(pickPoint.getString("pickpoint_id"));
                            pick.setName(pickPoint.getString("pickpoint_name"));
                            pick.setAddress(pickPoint.getString("pickpoint_address"));
                            pick.setLocation(pickPoint.getString("pickpoint_loc"));
                            pick.setType(pickPoint.getString("pickpoint_type"));
                            pickPoints.add(pick);
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // Draws here only when the map is already ready. Otherwise googleMap is null,
                    // the loop ends at once, and onMapReady draws the same points later, so no
                    // point is drawn twice.
                    for (int j = 0; googleMap != null && j < pickPoints.size(); j++) {
                        addPickPointMarker(pickPoints.get(j).getLocation(), pickPoints.get(j).getName(), pickPoints.get(j).getAddress(), pickPoints.get(j).getType());
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "Error: " + error.getMessage());
                if (pickPointsDialog != null && pickPointsDialog.isShowing()) {
                    pickPointsDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                // The single form field sent in the POST body.
                params.put("pickup_points", "acme");
                Log.e(LOG_TAG, "Posting params: " + params.toString());
                return params;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * latLong holds "latitude,longitude" split on commas: "12.5,77.25" gives 12.5 and 77.25, and
     * since Double.parseDouble trims spaces, "12.5, 77.25" works too. Fewer than two parts throws
     * IndexOutOfBoundsException and a non-number throws NumberFormatException; neither is caught
     * here. Anchor 0.5,0.5 centres the icon on the point.
     */
    protected Marker addPickPointMarker(String latLong, String title, String address, String type) {
        List<String> items = new ArrayList<String>(Arrays.asList(latLong.split(",")));
        double latitude = Double.parseDouble(items.get(0));
        double longitude = Double.parseDouble(items.get(1));
        return googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .snippet("Address: " + address)
                .title(title)
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {

        // This 1 s, balanced-power request replaces the one from createLocationRequest and is the
        // one actually passed to requestLocationUpdates.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);


        // Without fine location permission at connect time, no updates are requested and
        // onLocationChanged is never called.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googlemap) {
        // The map is stored first so a later pickup response draws straight onto it; then points
        // that arrived earlier are drawn from pickPoints.
        googleMap = googlemap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        for (PickupPoint p : pickPoints) {
            addPickPointMarker(p.getLocation(), p.getName(), p.getAddress(), p.getType());
        }
        // Below Marshmallow, permissions are granted at install, so the location layer is enabled
        // without a check. On newer versions it is enabled only with fine permission, and the
        // camera starts at a fixed coordinate at zoom 10 until the first fix moves it. Without
        // permission, only the location request is reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                googleMap.setMyLocationEnabled(true);
                LatLng location = new LatLng(17.385, 78.4867);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10));
            } else {
                createLocationRequest();
            }
        } else {
            buildGoogleApiClient();
            googleMap.setMyLocationEnabled(true);
        }

    }

    /**
     * Returns true only for SUCCESS. A resolvable error also shows the Play services error dialog
     * with request code 2404; every non-success result returns false.
     */
    public boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Called from onCreate, onMapReady and onResume; onConnected later overwrites the field with
     * its own request.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();

        // Desired interval for active location updates.
        locationRequest.setInterval(10000L);

        // Fastest rate for active location updates.
        locationRequest.setFastestInterval(5000L);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Reads locationRequest, so it must run after createLocationRequest, as onCreate orders it;
     * otherwise the builder would get null.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        pickPoints = new ArrayList<PickupPoint>();
        buildGoogleApiClient();
        // Runs right after buildGoogleApiClient, while the client's connect may still be in
        // progress.
        checkLocationSettings();
        createLocationRequest();
        buildLocationSettingsRequest();
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchPickPoints();
        } else {
            Toast.makeText(this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
        }

        // The cast assumes R.drawable.marker decodes to a BitmapDrawable. The copy is scaled to 50
        // by 50 pixels without filtering.
        markerBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.marker)).getBitmap(), 50, 50, false);
        startFab = (FloatingActionButton) findViewById(R.id.start_fab);
        fabLayout = (LinearLayout) findViewById(R.id.fab_fn);

        // The layout and the button both open the same screen, so a tap on either works.
        fabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent bookNowActivity = new Intent(HomeScreenActivity.this, CameraOrEventActivity.class);
                startActivity(bookNowActivity);
            }
        });
        startFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent bookNowActivity = new Intent(HomeScreenActivity.this, CameraOrEventActivity.class);
                startActivity(bookNowActivity);
            }
        });

        downloadFabText = (TextView) findViewById(R.id.download_fab_text);
        downloadFabText.setText("Start");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Recorded before the map check, so fixes that come before the map is ready are kept.
        lastLocation = location;
        if (googleMap == null) return;
        if (currentMarker != null) {
            currentMarker.remove();
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Position");
        // A hue of 300 degrees gives the default pin a colour distinct from the pickup point
        // icons.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(300));
        currentMarker = googleMap.addMarker(markerOptions);
        // The camera re-centres at zoom 11 on every fix (about once a second under onConnected's
        // request), so the view follows the device.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // googleApiClient is never null here, because onCreate always builds it.
        googleApiClient.disconnect();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the connectivity and permission prompts can
        // appear again.
        checkPlayServices();
        createLocationRequest();
        session = new SessionManager(getApplicationContext());

        // The session is checked after the prompts above, and the screen closes if the user is not
        // logged in.
        if (!session.isLoggedIn()) {
            finish();
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
