/*
 * A sticky background service that polls device location and tracks geofence entry and exit.
 * onCreate connects a Google API client, and once it is connected (with fine location permission
 * granted) fused location updates are requested. Each update is compared with the geofences in
 * LocationDatabaseHelper: crossings flip the stored entered state and are reported to the server.
 * The "geofences" preferences record when each identifier-status pair was last eligible for a
 * push, and entries older than 24 hours are pruned. onDestroy removes the updates and disconnects.
 */
package com.pelteno.insider.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pelteno.insider.Config;
import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.location.LocationDatabaseHelper;
import com.pelteno.insider.models.LocationModel;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class InsiderPollService extends Service implements GoogleApiClient.ConnectionCallbacks {
    private GoogleApiClient googleApiClient;
    private SharedPreferences sharedPreferences;
    private Context applicationContext;
    /**
     * Created in onCreate and read by the listener on every update.
     */
    private LocationDatabaseHelper locationDatabaseHelper;

    /**
     * Only transitions are reported. Take radius 100: a distance of 150 while entered records an
     * exit, and a distance of 80 while not entered records an enter. A distance exactly equal to
     * the radius counts as inside.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                final Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
                final ArrayList<LocationModel> locations = locationDatabaseHelper.getAllLocations();

                for (LocationModel locationModel : locations) {
                    Location geofencedLocation = new Location("");
                    geofencedLocation.setLatitude(locationModel.getLatitude());
                    geofencedLocation.setLongitude(locationModel.getLongitude());
                    final float dist = location.distanceTo(geofencedLocation);

                    if (dist > locationModel.getRadius()) {
                        if (locationModel.isEntered() == 1) {
                            locationDatabaseHelper.doExit(locationModel.getIdentifier());
                            logGeofence(locationModel.getIdentifier(), "exit", timeStamp);
                        }
                    } else {
                        if (locationModel.isEntered() == 0) {
                            locationDatabaseHelper.doEnter(locationModel.getIdentifier());
                            logGeofence(locationModel.getIdentifier(), "enter", timeStamp);
                        }
                    }
                }
                // Pruning runs after every update, using the same timestamp as the logged events.
                removeOldGeofences(timeStamp);
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
    };

    private void removeOldGeofences(Timestamp timeStamp) {
        try {
            final Map<String, ?> maps = getSharedPreferences().getAll();
            for (String mapKey : maps.keySet()) {
                // 86400000 ms is 24 hours. An entry stored 25 hours ago is removed; one stored 23
                // hours ago stays.
                if ((timeStamp.getTime() - getSharedPreferences().getLong(mapKey, 0)) > 86400000) {
                    getSharedPreferences().edit().remove(mapKey).apply();
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = getApplicationContext().getSharedPreferences("geofences", Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }

    /**
     * Every transition is posted, but eligible_for_push is true only if the same identifier and
     * status were last marked eligible more than 24 hours ago, or never, since the default is 0.
     * The stored time is updated only when eligible. For example, an enter posted five hours after
     * an eligible enter is sent with false.
     */
    private void logGeofence(String identifier, String status, Timestamp timeStamp) {
        final JSONObject geofenceObject = new JSONObject();
        boolean eligibility = false;
        try {
            final String dateKey = identifier + "-" + status;

            if ((timeStamp.getTime() - getSharedPreferences().getLong(dateKey, 0)) > 86400000) {
                eligibility = true;
                getSharedPreferences().edit().putLong(dateKey, timeStamp.getTime()).apply();
            }

            geofenceObject.put("partner_name", Config.partnerName);
            geofenceObject.put("udid", StaticUtils.getAndroidId(this));
            geofenceObject.put("identifier", identifier);
            geofenceObject.put("status", status);
            geofenceObject.put("eligible_for_push", eligibility);
            //Send geofence info to server
            new AsyncTask<JSONObject, Void, String>() {
                @Override
                protected String doInBackground(JSONObject... params) {
                    final String insiderUrl = StaticUtils.getSessionUrl(applicationContext,
                            "insider_custom_endpoint", "insider_custom_geofences_notify",
                            "insider_get_geofences_notify");
                    return StaticUtils.startPosting(insiderUrl, params[0],
                            applicationContext, false);

                }
            }.execute(geofenceObject);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed. All setup happens
        // in onCreate, not here.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            applicationContext = getApplicationContext();
            googleApiClient = new GoogleApiClient.Builder(applicationContext)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            // The connection completes asynchronously and triggers onConnected, where updates are
            // requested.
            googleApiClient.connect();
            locationDatabaseHelper = new LocationDatabaseHelper(applicationContext);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (googleApiClient != null) {
                // Updates are removed only while connected; disconnect is called either way.
                if (googleApiClient.isConnected())
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
                googleApiClient.disconnect();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // Without fine location permission no updates are requested, so the service stays
            // idle.
            if (ActivityCompat.checkSelfPermission(applicationContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, createLocationRequest(), locationListener);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    protected LocationRequest createLocationRequest() {
        final LocationRequest mLocationRequest = new LocationRequest();
        try {
            // pollingGeofence is in seconds: 60 gives 60000 ms for both the interval and the
            // fastest interval. Values of 0 or less leave the request's defaults untouched.
            if (Config.pollingGeofence > 0) {
                mLocationRequest.setInterval(Config.pollingGeofence * 1000);
                mLocationRequest.setFastestInterval(Config.pollingGeofence * 1000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return mLocationRequest;
    }

    /**
     * Suspension is ignored; updates are not re-requested here.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }
}
