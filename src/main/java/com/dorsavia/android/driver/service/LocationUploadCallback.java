/*
 * Gets the outcome of one upload on the main thread, keeping the location and payload it was sent
 * with. On success it writes the send time and the submitted location into the service's fields;
 * on failure it only logs, so the service keeps the values from the last successful send.
 */
package com.dorsavia.android.driver.service;

import android.location.Location;

import logging.AppLogger;

import org.json.JSONObject;

/**
 * Outcome of one location upload
 */
public class LocationUploadCallback {

    private final LocationService service;
    private final String url;
    private final JSONObject payload;
    private final Location submitted;

    public LocationUploadCallback(LocationService service, String url, JSONObject payload, Location submitted) {
        this.service = service;
        this.url = url;
        this.payload = payload;
        this.submitted = submitted;
    }

    /**
     * Record the upload for the throttle in sendLocationData
     */
    public void onSuccess() {
        // Wall-clock time from System.currentTimeMillis, not the fix's own time; the tests wait
        // for this to leave 0 to know the callback has run.
        this.service.lastSentTime = System.currentTimeMillis();
        this.service.lastSentLocation = this.submitted;
    }

    public void onFailure() {
        // The full JSON payload is written into the error log.
        AppLogger.error("[LOCATION SERVICE] upload failed, url: " + this.url + " payload: " + this.payload);
    }

}
