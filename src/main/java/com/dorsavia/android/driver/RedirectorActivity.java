/*
 * Serves only as an entry point: each time it is created, by launch or by a tap on a notification
 * aimed at it, it asks the system to start CoreService and then LocationService. It then closes
 * without showing a screen.
 */
package com.dorsavia.android.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorsavia.android.driver.service.CoreService;
import com.dorsavia.android.driver.service.LocationService;

/**
 * Launcher and notification target: starts the services and finishes
 */
public class RedirectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.startService(new Intent(this, CoreService.class));
        this.startService(new Intent(this, LocationService.class));

        // Finishing right after the start requests leaves no screen behind; startService only
        // queues the request, so both services run after onCreate returns.
        this.finish();
    }

}
