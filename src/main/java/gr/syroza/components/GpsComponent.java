/*
 * Wraps the Google Play services fused location provider as a process-wide singleton that forwards
 * location fixes to one GpsHandler. The first getGpsComponent call checks Play services, builds a
 * balanced-power LocationRequest and starts connecting the GoogleApiClient. onConnected then
 * subscribes to updates and notifies the handler, and each onLocationChanged is passed on.
 * Connection failures are shown through a resolution flow or an error dialog tied to the Activity
 * given at creation, which the static instance holds until deleteGpsComponent clears it.
 */
package gr.syroza.components;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import gr.syroza.db.SyrozaDB;
import gr.syroza.utils.Constants;

import java.util.List;

public class GpsComponent implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private LocationRequest locationRequest;

    private FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;

    private Activity context;

    private GoogleApiClient googleApiClient;

    /**
     * Request code handed to the resolution and error-dialog flows, which the Activity receives
     * back in onActivityResult.
     */
    private static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private GpsHandler handler;

    private static GpsComponent gps;

    private Location location;

    // Constructor //

    private GpsComponent(Activity context, GpsHandler handler) {
        this.context = context;

        this.handler = handler;

        // When Play services are unavailable this only shows the error dialog; the setup below
        // still runs and still tries to connect.
        checkGooglePlayServices();

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // The provider delivers updates no faster than the fastest interval, and only after moving
        // at least the smallest displacement; all three values come from Constants.
        locationRequest.setInterval(Constants.GPS_INTERVAL);
        locationRequest.setFastestInterval(Constants.GPS_FAST_INTERVAL);
        locationRequest.setSmallestDisplacement(Constants.GPS_DISPLACEMENT_INTERVAL);

        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    private boolean checkGooglePlayServices() {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (errorCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            GooglePlayServicesUtil.getErrorDialog(errorCode, this.context, CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
        }
        return false;
    }

    /**
     * Later calls return the existing instance and ignore their arguments; setGpsHandler redirects
     * callbacks, and deleteGpsComponent lets the next call build a fresh instance with a new
     * Activity.
     */
    public static GpsComponent getGpsComponent(Activity context, GpsHandler handler) {
        if (gps == null) {
            gps = new GpsComponent(context, handler);
        }

        return gps;
    }

    /**
     * Only drops the static reference; nothing here disconnects the client or removes the location
     * request.
     */
    public static void deleteGpsComponent() {
        gps = null;
    }

    public void setGpsHandler(GpsHandler handler) {
        this.handler = handler;
    }

    public List<SyrozaDB.GeoPoint> getAllStoredLocations() {
        return SyrozaDB.getSyrozaDB(context).getAllLocations();
    }

    public Location getCurrentLocation() {

        // getLastLocation returns null until the client is connected and a fix exists, so callers
        // must expect null.
        Location location = fusedLocationProviderApi.getLastLocation(googleApiClient);
        if (location == null) {
            Log.d("GpsComponent", "is not connected");
        }
        return location;
    }

    // Implements ConnectionListener

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(context, "Connection Failed", Toast.LENGTH_SHORT).show();
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(context, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), context, CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates are requested only once connected because the API needs a connected client;
        // handler.onConnected comes after, so the handler can then query getCurrentLocation.
        fusedLocationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        handler.onConnected();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("", "");
    }

    // Implements Location listener

    @Override
    public void onLocationChanged(Location data) {
        // Each fix goes to whichever handler was set last.
        this.handler.onLocationChanged(data);
    }
}
