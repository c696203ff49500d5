/*
 * Sends one JSON location payload to a URL with an HTTP POST on a new background thread, then
 * reports the result on the main thread. Only a 2xx response code counts as success; any
 * IOException, such as a malformed URL or a refused connection, ends in onFailure. Nothing is
 * retried, and each call starts its own thread, so uploads do not wait for one another.
 */
package com.dorsavia.android.driver.network;

import android.content.Context;
import android.os.Handler;

import logging.AppLogger;

import com.dorsavia.android.driver.service.LocationUploadCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts location payloads to the fleet API
 */
public final class LocationUploader {

    /**
     * POST the payload as JSON off the main thread, then hand the outcome to the callback on the
     * main thread
     */
    public static void upload(Context context, final String url, final JSONObject payload, final LocationUploadCallback callback) {
        // The Handler is bound to the context's main looper, so the callback always runs on the
        // main thread whichever thread called upload.
        final Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    // The body is the payload's toString, encoded as UTF-8 to match the
                    // Content-Type above.
                    out.write(payload.toString().getBytes("UTF-8"));
                    out.close();
                    // getResponseCode blocks until the server answers; for example 204 counts as
                    // success, while 404 or 500 is a failure.
                    int code = connection.getResponseCode();
                    AppLogger.info("[LOCATION UPLOADER] response code: " + code);
                    success = code >= 200 && code < 300;
                    connection.disconnect();
                } catch (IOException e) {
                    AppLogger.info("[LOCATION UPLOADER] upload failed", e);
                }
                // Copied to a final local because the inner Runnable can capture only final
                // variables.
                final boolean uploaded = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of onSuccess and onFailure runs for each upload.
                        if (uploaded) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

}
