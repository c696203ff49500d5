/*
 * Stand-in for Google Play services' GoogleApiClient (stubs/play-services): connects on the main
 * looper when the GPS provider is enabled and hands on to the platform's LocationManager.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Location is the only API here. */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failedListener);
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final List<LocationListener> gpsListeners = new ArrayList<>();
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /**
     * Unlike Play services, where connect() does nothing while the client is already connected or
     * connecting, this posts a new attempt on every call, so onConnected can fire again.
     */
    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (result == ConnectionResult.SUCCESS) {
                connected = true;
                callbacks.onConnected(null);
            } else {
                failedListener.onConnectionFailed(new ConnectionResult(result));
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        for (LocationListener listener : gpsListeners) {
            locationManager().removeUpdates(listener);
        }
        gpsListeners.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** Used by the FusedLocationApi stand-in: GPS fixes at the given interval, until disconnect. */
    public void requestGpsUpdates(long intervalMillis, LocationListener listener) {
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMillis, 0, listener, Looper.getMainLooper());
        gpsListeners.add(listener);
    }

    /** Used by the FusedLocationApi stand-in. */
    public Location getLastGpsLocation() {
        return locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
