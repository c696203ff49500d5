/*
 * Drives LocationService under Robolectric, using simulated GPS fixes, a local FleetApiServer as
 * upload target and the real locations provider. Each test starts the service, idles the main
 * looper so location and upload callbacks run, and then checks stored rows, uploaded JSON bodies
 * or whether the service stopped itself. The tests cover storing every fix, the 99 and 2 modes,
 * booking tracking data, the upload throttle and the case without a token. tearDown destroys the
 * service and stops the server, so every test must assign controller.
 */
package com.dorsavia.android.driver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorsavia.android.driver.auth.AuthSession;
import com.dorsavia.android.driver.booking.BookingPhases;
import com.dorsavia.android.driver.db.LocationsContentProvider;
import com.dorsavia.android.driver.event.BookingStatusEvent;
import com.dorsavia.android.driver.event.RequestModeEvent;

import de.greenrobot.event.EventBus;

import fleetapi.FleetApiServer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private Application app;
    private ShadowLocationManager gps;
    private FleetApiServer fleetApi;
    private ServiceController<LocationService> controller;
    /**
     * Base fix time in ms; each fix adds 10,000 ms.
     */
    private long fixTime = 1_000_000L;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        EventBus.getDefault().removeAllStickyEvents();
        fleetApi = new FleetApiServer(0);
        // Points uploads at this test's server, whose port differs on each run, and commits before
        // the service starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("defaultUploadWebsite", "http://127.0.0.1:" + fleetApi.port() + FleetApiServer.LOCATION_PATH)
                .commit();
    }

    @After
    public void tearDown() {
        controller.destroy();
        fleetApi.stop();
    }

    private LocationService start() {
        // Idling after startCommand lets the service finish work it posted, so it is ready for
        // fixes when start returns.
        controller = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void signIn() {
        // Without this token the service sends nothing, as withoutTokenNothingIsSent shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AuthSession.TOKEN_KEY, "token-1").commit();
    }

    /** A GPS fix, 10 s of fix time after the previous one, which the 10 s request interval lets through. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // fixTime is in ms and becomes ns here; the first fix lands at 1,010,000 ms and the next
        // at 1,020,000 ms.
        location.setElapsedRealtimeNanos((fixTime += 10_000) * 1_000_000);
        gps.simulateLocation(location);
        // Idling delivers the simulated fix to the service on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int storedRows() {
        Cursor cursor = app.getContentResolver().query(LocationsContentProvider.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Waits for the upload thread and runs its callback on the main looper. */
    private List<String> uploads(int expected) throws InterruptedException {
        // Waits up to about 5 s, 250 rounds of 20 ms, until enough uploads have arrived and
        // lastSentTime is set, idling each round so the callback posted by the upload thread runs.
        for (int i = 0; i < 250 && (fleetApi.uploads().size() < expected || controller.get().lastSentTime == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fleetApi.uploads();
    }

    @Test
    public void connectsAndStoresEachFix() {
        LocationService service = start();

        fix(48.85, 2.35);

        assertEquals(1, storedRows());
        // Storing a fix must not stop the service.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void shutdownRequestEndsTrackingAndStopsTheService() {
        LocationService service = start();

        // Mode 99 is posted before the fix, so the later fix is not stored and the service has
        // stopped itself.
        EventBus.getDefault().post(new RequestModeEvent(99));
        fix(48.85, 2.35);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, storedRows());
    }

    @Test
    public void stopsItselfWhenLocationIsOff() {
        // With the GPS provider disabled before start, the service stops itself as soon as it
        // starts.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        assertTrue(shadowOf(start()).isStoppedBySelf());
    }

    @Test
    public void firstFixIsUploadedAndOneWithinTenSecondsOnlyStored() throws Exception {
        signIn();
        start();

        fix(48.85, 2.35);
        JSONObject sent = new JSONObject(uploads(1).get(0));
        assertEquals(48.85, sent.getDouble("latitude"), 1e-9);
        assertEquals(2.35, sent.getDouble("longitude"), 1e-9);
        // A first fix with no booking event sends no tracking_data.
        assertFalse(sent.has("tracking_data"));

        fix(48.95, 2.45);
        // The second fix comes right after the first upload, so it is only stored; the sleep gives
        // a second upload time to show up if one were sent.
        Thread.sleep(300);
        assertEquals(2, storedRows());
        assertEquals(1, fleetApi.uploads().size());
    }

    @Test
    public void activeBookingUploadCarriesThatBookingsPoints() throws Exception {
        signIn();
        // Two stored rows, one for each booking, so the upload can be checked to carry only B1's
        // points.
        for (String bookingPk : new String[]{"B1", "B2"}) {
            ContentValues values = new ContentValues();
            values.put("lat", 1.0);
            values.put("booking_pk", bookingPk);
            app.getContentResolver().insert(LocationsContentProvider.CONTENT_URI, values);
        }
        start();

        // The booking event comes before the fix, so the upload carries this booking.
        EventBus.getDefault().post(new BookingStatusEvent("B1", BookingPhases.PASSENGER_ON_BOARD));
        fix(48.85, 2.35);

        JSONObject tracking = new JSONObject(uploads(1).get(0)).getJSONObject("tracking_data");
        assertEquals("B1", tracking.getString("booking_pk"));
        JSONArray points = tracking.getJSONArray("location_points");
        // Two points: the stored B1 row and then the new fix; the B2 row is left out.
        assertEquals(2, points.length());
        assertEquals(48.85, points.getJSONObject(1).getDouble("lat"), 1e-9);
    }

    @Test
    public void forcedUploadSendsTheLastFix() throws Exception {
        signIn();
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(40.0);
        last.setLongitude(-3.0);
        // Simulated before the service starts, so the service can reach this fix only as the last
        // known location.
        gps.simulateLocation(last);
        start();

        EventBus.getDefault().post(new RequestModeEvent(2));

        JSONObject sent = new JSONObject(uploads(1).get(0));
        assertEquals(40.0, sent.getDouble("latitude"), 1e-9);
        // With no booking event, a forced upload still carries tracking_data, but with an empty
        // point list.
        assertEquals(0, sent.getJSONObject("tracking_data").getJSONArray("location_points").length());
    }

    @Test
    public void forcedUpdateBeforeConnectingOrWithoutAFixSendsNothing() throws Exception {
        signIn();
        controller = Robolectric.buildService(LocationService.class).create();
        LocationService service = controller.get();
        // Called directly with a null intent and without idling, so the service has not finished
        // starting when the first request arrives.
        service.onStartCommand(null, 0, 1);

        service.onEvent(new RequestModeEvent(2));
        shadowOf(Looper.getMainLooper()).idle();
        // This request comes after idling, but no fix was ever simulated, so there is no location
        // to send.
        service.onEvent(new RequestModeEvent(2));
        // Gives any upload thread time to reach the server before the check.
        Thread.sleep(300);

        assertTrue(fleetApi.uploads().isEmpty());
    }

    @Test
    public void stoppedServiceNoLongerTracks() {
        start();

        controller.destroy();
        // After destroy the fix must not reach the service, so nothing is stored.
        fix(48.85, 2.35);

        assertEquals(0, storedRows());
    }

    @Test
    public void withoutTokenNothingIsSent() throws Exception {
        start();

        fix(48.85, 2.35);
        Thread.sleep(300);

        // Without a token the fix is still stored; only the upload is skipped.
        assertEquals(1, storedRows());
        assertTrue(fleetApi.uploads().isEmpty());
    }

}
