/*
 * Stand-in for Google Play services' LocationServices (stubs/play-services): the fused location
 * API hands on to the platform's GPS provider through the connected client.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final class FusedLocationProviderApi {

        /**
         * Returns nothing here, while Play services returns a PendingResult; these updates stop
         * only when the client disconnects.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            client.requestGpsUpdates(request.getInterval(), listener::onLocationChanged);
        }

        public Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            return client.getLastGpsLocation();
        }
    }
}
