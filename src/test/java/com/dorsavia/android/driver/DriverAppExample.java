/*
 * Runs the driver app end to end under Robolectric. The launch intent opens RedirectorActivity,
 * the services it starts are created and started by hand, a profile reaches CoreService, and two
 * simulated GPS fixes drive storage and uploads to a local FleetApiServer. The upload URL and the
 * token must be committed before any service starts. The run prints the notification, the stored
 * count and the upload count instead of asserting them.
 */
package com.dorsavia.android.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorsavia.android.driver.auth.AuthSession;
import com.dorsavia.android.driver.db.LocationsContentProvider;
import com.dorsavia.android.driver.model.DriverProfileData;
import com.dorsavia.android.driver.service.CoreService;

import fleetapi.FleetApiServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app started on Robolectric, its host here: mvn -B test -Dtest=DriverAppExample
 * The host's part: launch RedirectorActivity as the launcher does and run the services it starts.
 * Sign-in's part: the token and the driver profile. The device GPS's part: two fixes. Uploads go to
 * the fleet API stand-in (stubs/fleet-api), which prints them.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverAppExample {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by service class name, so a later start of the same service reuses its instance, as
     * Android does.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared counter for start ids and fix times; every use increments it first.
     */
    private int startId;

    /** Runs the services started since the last call, as the system would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // Pops queued starts one at a time, so a start queued while another service runs is
        // handled by the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController controller = services.get(name);
            if (controller == null) {
                // First start of a class: build and create the service with this intent, as the
                // system does once per running service.
                controller = Robolectric.buildService((Class) Class.forName(name), intent).create();
                services.put(name, controller);
            } else {
                // Later starts pass the new intent to the existing instance, so its onStartCommand
                // sees the new extras such as the profile.
                controller.withIntent(intent);
            }
            controller.startCommand(0, ++startId);
        }
        // Idling the main looper runs work the services posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void gpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Fix time is startId times 10 s; after three service starts the two fixes get startId 4
        // and 5, which gives 40 s and 50 s, so they are 10 s apart.
        location.setElapsedRealtimeNanos(++startId * 10_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        FleetApiServer fleetApi = new FleetApiServer(0);
        // commit writes synchronously, so both values are in place before any service reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("defaultUploadWebsite", "http://127.0.0.1:" + fleetApi.port() + FleetApiServer.LOCATION_PATH)
                .putString(AuthSession.TOKEN_KEY, "example-token")
                .commit();

        // The package's launch intent starts the activity the way a home-screen launch would.
        Robolectric.buildActivity(RedirectorActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
        runStartedServices();

        // A second start of CoreService, now with a status 1 profile parcelable under the profile
        // extra.
        app.startService(new Intent(app, CoreService.class).putExtra("profile", new DriverProfileData(1, "Sam Driver")));
        runStartedServices();
        // Reads the notification CoreService posts under id 1.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));

        gpsFix(48.8566, 2.3522);
        // Polls up to 250 times at 20 ms, about 5 s, until the server records the first upload.
        for (int i = 0; i < 250 && fleetApi.uploads().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The extra wait lets the upload thread post its callback, and idling then runs it, so the
        // send is recorded before the second fix.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        gpsFix(48.8570, 2.3530);
        // Gives any upload from the second fix time to reach the server before the counts are
        // read.
        Thread.sleep(200);
        Cursor stored = app.getContentResolver().query(LocationsContentProvider.CONTENT_URI, null, null, null, null);
        System.out.println("fixes stored: " + stored.getCount() + ", uploads received by the fleet API stand-in: "
                + fleetApi.uploads().size() + " (at most one each 10 s)");
        // Closing the cursor frees the query's database resources.
        stored.close();

        // Every service is destroyed before the server stops, so no service is still running when
        // the server goes away.
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        fleetApi.stop();
    }

}
