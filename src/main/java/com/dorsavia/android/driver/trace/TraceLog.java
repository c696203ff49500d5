/*
 * Writes a trace line at verbose level under the caller's tag, with no filtering here.
 */
package com.dorsavia.android.driver.trace;

import android.util.Log;

/**
 * Trace lines of the services, written to android.util.Log
 */
public final class TraceLog {

    public static void log(String tag, String message) {
        Log.v(tag, message);
    }

}
