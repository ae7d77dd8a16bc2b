/*
 * Connects to Google Play services' location API. Once connected, and only with fine-location
 * permission, it reads the device's last known position and reverse-geocodes it off the main
 * thread into a region and a country, which it stores in the shared InsiderModel. With a stored
 * location it posts the coordinates and Config.partnerName to a server for geofences and hands the
 * returned array to LocationDatabaseHelper. startGeofencing must run before the connection
 * completes for any request to be sent, and startConnection is what leads to onConnected.
 */
package com.pelteno.insider.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.pelteno.insider.Config;
import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderModel;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.services.InsiderPollService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsiderLocationProvider implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status> {

    private GoogleApiClient googleApiClient;
    private Context mApplicationContext;

    /**
     * Set only by startGeofencing; while it is false, initializeGeofencing never posts and stops
     * InsiderPollService instead.
     */
    private boolean isGeofencingEnabled = false;
    /**
     * Set to true as soon as the geofence response arrives, before it is parsed, so a malformed
     * response still blocks later requests until setGeofenceInitialized(false) is called.
     */
    private boolean isGeofenceInitialized = false;

    private InsiderModel mInsiderModel;

    /**
     * A failure while building the client is logged and leaves googleApiClient null, which
     * startConnection and stopConnection check before using it.
     */
    public InsiderLocationProvider(InsiderModel insiderModel) {
        try {
            mApplicationContext = insiderModel.getContext();
            mInsiderModel = insiderModel;

            googleApiClient = new GoogleApiClient.Builder(mApplicationContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void startConnection() {
        try {
            if (googleApiClient != null)
                googleApiClient.connect();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void stopConnection() {
        try {
            if (googleApiClient != null)
                googleApiClient.disconnect();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Without fine-location permission the callback does nothing at all: no location is
            // read, and geofencing is neither started nor stopped.
            if (ActivityCompat.checkSelfPermission(mApplicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // A location is looked up only when the model holds none yet; otherwise the stored
                // one is reused and geofencing is handled at once.
                if (Config.locationEnabled && mInsiderModel.getLocationSize() == 0) {
                    // getLastLocation can return null when no fix is cached, and then nothing
                    // further happens on this connection.
                    final Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                            googleApiClient);
                    if (lastLocation != null) {
                        // The coordinates are captured in final locals so that the anonymous task
                        // can still store them after geocoding finishes.
                        final String lattitude = String.valueOf(lastLocation.getLatitude());
                        final String longitude = String.valueOf(lastLocation.getLongitude());

                        new AsyncTask<Void, Void, List<android.location.Address>>() {
                            @Override
                            protected List<android.location.Address> doInBackground(Void... voids) {
                                List<android.location.Address> addressesList = null;
                                try {
                                    Geocoder geocoder = new Geocoder(mApplicationContext, Locale.getDefault());
                                    try {
                                        // Only one address is requested; an IOException, for
                                        // example when the geocoding backend is unreachable, is
                                        // dropped without logging and leaves the result null.
                                        addressesList = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                                    } catch (IOException ignored) {
                                    } catch (Exception e) {
                                        Insider.Instance.putErrorLog(e);
                                    }
                                } catch (Exception e) {
                                    Insider.Instance.putErrorLog(e);
                                }
                                return addressesList;
                            }

                            @Override
                            protected void onPostExecute(List<android.location.Address> s) {
                                super.onPostExecute(s);
                                // A null result stores nothing, so the model stays empty and a
                                // later connection looks the location up again.
                                if (s == null) return;
                                try {
                                    if (s.size() > 0 && s.get(0) != null) {
                                        // The top-level administrative area, such as a state or
                                        // province, is what gets stored as the city.
                                        String city = s.get(0).getAdminArea();
                                        String country = s.get(0).getCountryName();
                                        mInsiderModel.putLocation(lattitude, longitude, city, country);
                                        // Called only after putLocation, because
                                        // initializeGeofencing requires getLocationSize() > 0.
                                        initializeGeofencing();
                                    }
                                } catch (Exception e) {
                                    Insider.Instance.putErrorLog(e);
                                }
                            }
                        }.execute();
                    }
                } else {
                    try {
                        initializeGeofencing();
                    } catch (Exception e) {
                        Insider.Instance.putErrorLog(e);
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public void startGeofencing() {
        isGeofencingEnabled = true;
    }

    public void setGeofenceInitialized(boolean geofenceInitialized) {
        isGeofenceInitialized = geofenceInitialized;
    }

    private void initializeGeofencing() {
        try {
            // All three conditions must hold; every other case, including one where geofences were
            // already fetched, takes the else branch and stops InsiderPollService.
            if (isGeofencingEnabled && !isGeofenceInitialized && mInsiderModel.getLocationSize() > 0) {
                // The poll service is started before the request is sent, whether or not the
                // request later succeeds.
                mApplicationContext.startService(new Intent(mApplicationContext, InsiderPollService.class));
                JSONObject geofenceJson = new JSONObject();
                try {
                    JSONObject locationJson = new JSONObject();
                    locationJson.put("latitude", mInsiderModel.getLatitude());
                    locationJson.put("longitude", mInsiderModel.getLongitude());
                    geofenceJson.put("user_location", locationJson);
                    geofenceJson.put("partner_name", Config.partnerName);
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                }

                new AsyncTask<JSONObject, Void, String>() {
                    @Override
                    protected String doInBackground(JSONObject... jsonObjects) {
                        // The URL lookup and the post run in doInBackground, which keeps the
                        // network work off the main thread.
                        String insiderCustomUrl = StaticUtils.getSessionUrl(
                                mApplicationContext, "insider_custom_endpoint", "insider_custom_geofences", "insider_get_geofences");

                        return StaticUtils.startPosting(insiderCustomUrl, jsonObjects[0], mApplicationContext, false);
                    }

                    @Override
                    protected void onPostExecute(String geofenceListToTrack) {
                        super.onPostExecute(geofenceListToTrack);
                        try {
                            setGeofenceInitialized(true);

                            // The response must be a JSON object with a geofences array; a missing
                            // key throws a JSONException that is logged after the flag has already
                            // been set.
                            JSONObject geofenceObject = new JSONObject(geofenceListToTrack);
                            populateGeofence(geofenceObject.getJSONArray("geofences"));
                        } catch (JSONException e) {
                            Insider.Instance.putErrorLog(e);
                        }
                    }
                }.execute(geofenceJson);
            } else {
                try {
                    mApplicationContext.stopService(new Intent(mApplicationContext, InsiderPollService.class));
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * A new helper is created on each call, and its populateLocation replaces the stored geofence
     * set with this array.
     */
    private void populateGeofence(JSONArray geofenceJsonList) {
        try {
            LocationDatabaseHelper locationDatabaseHelper = new LocationDatabaseHelper(mApplicationContext);
            locationDatabaseHelper.populateLocation(geofenceJsonList);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onResult(Status status) {
    }
}
