/*
 * Stand-in for Google Play services' ConnectionResult (stubs/play-services): the device service
 * can't run under Robolectric, so this holds only what LocationService calls.
 */
package com.google.android.gms.common;

/**
 * Play services has no LOCATION_DISABLED; there, code 1 means SERVICE_MISSING.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int LOCATION_DISABLED = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
