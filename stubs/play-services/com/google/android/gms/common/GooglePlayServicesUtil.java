/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (stubs/play-services): location is
 * available while the platform's GPS provider is enabled.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.location.LocationManager;

public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Unlike Play services, which checks its own installed version, this checks GPS.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? ConnectionResult.SUCCESS : ConnectionResult.LOCATION_DISABLED;
    }
}
