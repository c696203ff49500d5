/*
 * Sends every app log line to android.util.Log under one fixed tag; debug lines depend on a public
 * flag that any code can switch.
 */
package logging;

import android.util.Log;

/**
 * Application logger, writes to android.util.Log
 */
public final class AppLogger {

    private static final String TAG = "Driver";

    // Debug lines are written only while this is set
    public static boolean debugEnabled = false;

    public static void debug(String message) {
        // The flag is read on each call, so a change applies at once; it starts false.
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(Object object) {
        // String.valueOf makes a null object log as the text null instead of throwing.
        Log.i(TAG, String.valueOf(object));
    }

    public static void info(String message, Throwable throwable) {
        Log.i(TAG, message, throwable);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

}
