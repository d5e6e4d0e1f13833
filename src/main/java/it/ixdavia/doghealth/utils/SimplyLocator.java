/*
 * Obtains a single device location and reports it, or an error code, through a
 * CustomLocationListener. getLocalization first requires the GPS or the network provider to be
 * enabled. When Google Play services is available, it uses the fused provider's last known
 * location. Otherwise it asks LocationManager for live updates and stops after the first fix.
 * Results arrive asynchronously through the callbacks, and fixes from the LocationManager path are
 * also kept in a static field that getLastknowLocation exposes.
 */
package it.ixdavia.doghealth.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class SimplyLocator {

    /**
     * Error codes passed to onError: provider switched off, no location obtainable, or no usable
     * provider found for live updates.
     */
    public static final int ERROR_POSITION_DISABLE = 1;
    public static final int ERROR_POSITION_NOT_DISPONIBLE = 2;
    public static final int ERROR_POSITION_FAILED = 3;

    /**
     * Passed to onSuccess to tell which path produced the location.
     */
    public static final int TYPE_GOOGLE_PALY_SERVICE = 1;
    public static final int TYPE_ANDROID = 2;

    public interface CustomLocationListener {
        void onSuccess(int type, Location location);
        void onError(int codice_errore);
    }

    /**
     * Set on every getLocalization call and read later by the update listener to unregister
     * itself.
     */
    private LocationManager locationManager;

    /**
     * Static, so shared by all instances; only the LocationManager path writes it, so it stays
     * null if every fix came from Play services.
     */
    private static Location lastknowLocation;

    /**
     * Replaced on each Play services request; the connection callbacks read it to fetch the
     * location and disconnect.
     */
    private GoogleApiClient mGoogleApiClient;

    public void getLocalization(final Activity activity, final CustomLocationListener listener){

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With neither provider on, no path can produce a fix, so the caller gets
        // ERROR_POSITION_DISABLE synchronously.
        if(!gps_enabled && !network_enabled) {

            if(listener != null)
                listener.onError(ERROR_POSITION_DISABLE);

        }else{

            // Stays -1 if the availability check throws, and -1 is not ConnectionResult.SUCCESS,
            // so that case falls back to LocationManager.
            int resultCode = -1;

            try {
                resultCode =
                        GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            }catch (Exception e){
                Log.w("LocalizationUtils", "LocalizationUtils google play services not available");
            }

            if (resultCode == ConnectionResult.SUCCESS) {

                mGoogleApiClient = new GoogleApiClient.Builder(activity)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle connectionHint) {

                                // Returns the cached fused location without requesting a new one,
                                // so it can be null, which is reported as
                                // ERROR_POSITION_NOT_DISPONIBLE.
                                Location myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                if (myLocation!= null) {
                                    if (listener != null)
                                        listener.onSuccess(TYPE_GOOGLE_PALY_SERVICE, myLocation);
                                    // Disconnecting after either outcome releases the client once
                                    // the single reading is delivered.
                                    mGoogleApiClient.disconnect();
                                }else {
                                    //error location NULL
                                    if(listener != null)
                                        listener.onError(ERROR_POSITION_NOT_DISPONIBLE);
                                    mGoogleApiClient.disconnect();
                                }

                            }
                            // Suspension and connection failure report the same error as a missing
                            // location, and neither of them disconnects the client.
                            @Override
                            public void onConnectionSuspended(int cause) {
                                //error connessione sospessa
                                if(listener != null)
                                    listener.onError(ERROR_POSITION_NOT_DISPONIBLE);
                            }
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                //error connessione fallita
                                if(listener != null)
                                    listener.onError(ERROR_POSITION_NOT_DISPONIBLE);
                            }
                        })
                        .addApi(LocationServices.API)
                        .build();
                mGoogleApiClient.connect();

            } else {

                Log.i("LocalizationUtils", "start localization service, use android services");

                // Each request gets its own listener, and its removeUpdates(this) calls end the
                // request after one fix or a provider shutdown.
                LocationListener locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        // Unregistering first stops the zero-interval request below from
                        // delivering more fixes to the caller.
                        locationManager.removeUpdates(this);
                        lastknowLocation = location;
                        Log.i("LocalizationUtils", "lastknowLocation android: "+lastknowLocation);
                        if(listener != null)
                            listener.onSuccess(TYPE_ANDROID, location);
                    }
                    public void onProviderDisabled(String provider) {

                        Log.e("LocalizationUtils", "Posizionamento non abilitato");
                        // No fix can come now: the request ends here, as after a fix.
                        locationManager.removeUpdates(this);
                        if(listener != null)
                            listener.onError(ERROR_POSITION_DISABLE);

                    }
                    public void onProviderEnabled(String provider) {}
                    public void onStatusChanged(String provider, int status, Bundle extras) {}
                };

                // The network provider is tried before GPS, and each must both exist on the device
                // and be enabled.
                if (locationManager.getAllProviders().contains( LocationManager.NETWORK_PROVIDER ) &&
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                    // Zero minimum time and distance ask for updates as soon as they are
                    // available, and the listener stops them after the first.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener);

                } else if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
                        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener);

                } else if(listener != null)
                    listener.onError(ERROR_POSITION_FAILED);

            }

        }

    }

    /**
     * Returns null until a LocationManager fix has arrived in this process.
     */
    public static Location getLastknowLocation() {
        return lastknowLocation;
    }
}
