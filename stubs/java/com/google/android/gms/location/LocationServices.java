// Stand-in for Google Play services' fused location: it hands on to the device's
// android.location.LocationManager, so a location set on the device reaches the code.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final GoogleApiClient.Api API = new GoogleApiClient.Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    @SuppressLint("MissingPermission")
    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /** The newest location that any of the device's providers knows. */
        public Location getLastLocation(GoogleApiClient client) {
            Location best = null;
            for (String provider : manager(client).getAllProviders()) {
                Location location = manager(client).getLastKnownLocation(provider);
                // Keeps the newest fix by time across all providers, whatever its accuracy, rather
                // than the fused estimate that Play services gives.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener deviceListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            synchronized (listeners) {
                listeners.put(listener, deviceListener);
            }
            for (String provider : manager(client).getProviders(true)) {
                // Only the fastest interval becomes the minimum time, with minimum distance 0, for
                // the providers enabled right now; the interval and the priority are ignored,
                // unlike in Play services.
                manager(client).requestLocationUpdates(provider, request.getFastestInterval(), 0, deviceListener, Looper.getMainLooper());
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener deviceListener;
            synchronized (listeners) {
                deviceListener = listeners.remove(listener);
            }
            if (deviceListener != null) {
                manager(client).removeUpdates(deviceListener);
            }
        }
    }
}
