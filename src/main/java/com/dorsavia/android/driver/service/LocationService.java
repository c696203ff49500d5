/*
 * Tracks the driver's position with the fused location provider, stores every fix through
 * LocationsContentProvider and uploads throttled updates with LocationUploader. onStartCommand
 * refreshes driver and booking state from sticky EventBus events. Unless processingLocation is
 * already set, it then takes the wake lock and builds and connects a GoogleApiClient, and
 * onConnected requests 10-second high-accuracy updates. Each fix reaching onLocationChanged is
 * posted as a sticky event, saved, and passed to sendLocationData, which adds the stored track for
 * the current booking when a booking is active or the send is forced. Booking, driver-status and
 * request-mode events from the bus change this state between fixes, and disconnects or failures
 * clear processingLocation so a later start can rebuild the client.
 */
package com.dorsavia.android.driver.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import logging.AppLogger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorsavia.android.driver.booking.BookingPhases;
import com.dorsavia.android.driver.network.LocationUploader;
import com.dorsavia.android.driver.db.LocationsContentProvider;
import com.dorsavia.android.driver.event.BookingStatusEvent;
import com.dorsavia.android.driver.event.DriverStatusEvent;
import com.dorsavia.android.driver.event.RequestModeEvent;
import com.dorsavia.android.driver.auth.AuthSession;
import com.dorsavia.android.driver.trace.TraceLog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that keeps track of driver location.
 */

public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Null until startTracking builds it; each startTracking call replaces it with a fresh client.
     */
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Context appContext;
    private PowerManager.WakeLock wakeLock;
    /**
     * Last status taken from a live or sticky DriverStatusEvent.
     */
    private int driverState;
    private int bookingState;

    /**
     * Set from BookingPhases.isActive in changeBooking; while true, saved rows are tagged with
     * bookingPk and uploads carry the stored track.
     */
    private boolean bookingActive = false;
    /**
     * Empty until the first booking event; used as the selection value when reading stored points.
     */
    private String bookingPk = "";

    /**
     * Raised when tracking is started and cleared by stopLocationUpdates, connection failure or
     * suspension; onStartCommand starts tracking only while it is false.
     */
    private boolean processingLocation = false;
    Location lastSentLocation;

    // Time of the last location upload
    long lastSentTime = 0;
    /**
     * Start of the 10-second window after which onStartCommand checks the client; set in onCreate
     * and on each start that finds tracking already running.
     */
    private long lastCheckTime = 0;

    /**
     * Creates the partial wake lock once; synchronized so that concurrent callers cannot create
     * two. Because the lock is reference counted, every acquire adds one hold that needs its own
     * release.
     */
    private synchronized void initWakeLock() {
        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " initLock");
        if (this.wakeLock == null) {
            this.wakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LocationService.class.getName());
            this.wakeLock.setReferenceCounted(true);
        }
    }

    /**
     * EventBus delivers posts to public onEvent methods by parameter type once the service is
     * registered in onCreate.
     */
    public void onEvent(BookingStatusEvent bookingEvent) {

        if (bookingEvent != null) {
            this.changeBooking(bookingEvent);
            AppLogger.debug("[LOCATION SERVICE] Received Booking Status Event");
        }

    }

    public void onEvent(DriverStatusEvent driverEvent) {

        if (driverEvent != null) {
            AppLogger.debug("[LOCATION SERVICE] Received Driver Status Event : " + Integer.toString(driverEvent.getState()));
            this.driverState = driverEvent.getState();
        }
    }


    /**
     * Mode 99 stops updates before stopSelf so the client is disconnected; mode 2 uploads the last
     * known fix as a forced send; other modes are ignored.
     */
    public void onEvent(RequestModeEvent requestMode) {

        if (requestMode != null) {

            AppLogger.debug("[LOCATION SERVICE] Received Request mode Event : " + Integer.toString(requestMode.getMode()));
            if (requestMode.getMode() == 99) {
                AppLogger.info("[LOCATION SERVICE] Shutdown the service");
                this.stopLocationUpdates();
                this.stopSelf();
            } else if (requestMode.getMode() == 2) {
                AppLogger.info("[LOCATION SERVICE] Force a location update");
                if (this.apiClient != null && this.apiClient.isConnected()) {
                    // Can be null when the provider has no fix yet, in which case nothing is sent.
                    Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
                    if (lastLocation != null) {
                        // A forced send still has to pass the time and distance throttles in
                        // sendLocationData; forcing only adds the stored track when no booking is
                        // active.
                        this.sendLocationData(lastLocation, true);
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Service created
     */
    @Override
    public void onCreate() {
        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " onCreate");
        AppLogger.info("[LOCATION SERVICE] onCreate called");
        // Plain register does not replay sticky events, which is why requestStatusChange reads
        // them on each start.
        EventBus.getDefault().register(this);
        initWakeLock();
        this.lastCheckTime = System.currentTimeMillis();
        super.onCreate();
    }

    /**
     * Intent received
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " onStartCommand");
        AppLogger.info("[LOCATION SERVICE] startCommand called");
        if (intent != null) {
            AppLogger.info(intent);
        }
        // Picks up any sticky driver or booking status that was posted before this start.
        this.requestStatusChange();
        try {


            // Runs only when more than 10 s have passed since lastCheckTime. Example: tracking
            // starts at 0 s, and a start at 12 s finds a client that is neither connected nor
            // connecting, so it clears the flag and tracking is rebuilt below. A start at 5 s
            // instead skips the check and moves the window to 5 s.
            if (System.currentTimeMillis() - lastCheckTime > 10000) {
                AppLogger.info("[LOCATION SERVICE] 10 seconds since the last check to see if the googleplay service was running properly");

                if (this.apiClient != null && this.apiClient.isConnected() == false && this.apiClient.isConnecting() == false) {
                    this.processingLocation = false;
                    AppLogger.info("[LOCATION SERVICE] put the flag currentlyProcessingLocation down to force the service, client not null and service not connecting/connected");

                }
                // A raised flag with no client is also treated as stuck once the window has
                // passed.
                if (this.apiClient == null && this.processingLocation == true) {

                    this.processingLocation = false;
                    AppLogger.info("[LOCATION SERVICE] put the flag currentlyProcessingLocation down to force the service, client null and flag up since > 10 Secs");
                }

            }
        } catch (Exception e) {
            AppLogger.info("[LOCATION SERVICE] onStartCommand tried to force the google Api Connection", e);
        }
        if (this.processingLocation == false) {
            // Acquires only when no hold exists or when the start is a redelivery; each acquire
            // adds a hold on this reference-counted lock.
            if (this.wakeLock != null && (!wakeLock.isHeld() || (flags & Service.START_FLAG_REDELIVERY) != 0)) {
                wakeLock.acquire();
            }
            AppLogger.debug("[LOCATION SERVICE]  Currently not processing location, I will start tracking");
            this.processingLocation = true;
            this.startTracking(startId);
        } else {
            this.lastCheckTime = System.currentTimeMillis();
        }
        AppLogger.debug("[LOCATION SERVICE] Received start id " + startId + ": " + intent + " currently processing Location ? = " + Boolean.toString(this.processingLocation));


        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // it; a new start command is needed.
        return START_NOT_STICKY;


    }


    private void startTracking(int startId) {

        AppLogger.debug("[LOCATION SERVICE] startTracking");

        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " startTracking");

        // Without usable Play services the service stops itself instead of connecting.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) ==
                ConnectionResult.SUCCESS) {

            // Connection results come back to onConnected, onConnectionFailed or
            // onConnectionSuspended on this service.
            this.apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            if (!this.apiClient.isConnected() && !this.apiClient.isConnecting()) {
                this.apiClient.connect();
            }

        } else {
            AppLogger.debug("[LOCATION SERVICE] unable to connect to google play services.");
            stopSelf();
        }


    }

    /**
     * Destructor
     */
    @Override
    public void onDestroy() {
        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " onDestroy");
        AppLogger.info("[LOCATION SERVICE] onDestroy called");

        /* Unregister from bus */
        EventBus.getDefault().unregister(this);
        // Disconnects the client and clears the flag before the wake lock is released.
        this.stopLocationUpdates();
        try {
            // Releases one hold; releasing a lock that is not held throws, and the exception is
            // caught and logged here.
            this.wakeLock.release();
        } catch (Exception e) {
            AppLogger.info("[LOCATION SERVICE] release wake lock failed", e);
        }

        super.onDestroy();
    }

    /**
     * Called both for live booking events and from requestStatusChange for the sticky one, so both
     * paths update bookingPk, bookingState and bookingActive the same way.
     */
    public void changeBooking(BookingStatusEvent bookingEvent) {

        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " changeBooking");

        this.bookingPk = bookingEvent.getBookingPk();
        this.bookingState = bookingEvent.getState();

        this.bookingActive = BookingPhases.isActive(this.bookingState);

        AppLogger.debug("[LOCATION SERVICE] Booking PK:" + this.bookingPk);

        AppLogger.debug("[LOCATION SERVICE] Booking Phase:" + Integer.toString(this.bookingState));

        if (this.bookingActive) {
            AppLogger.debug("[LOCATION SERVICE] Booking Active");
        } else {
            AppLogger.debug("[LOCATION SERVICE] Booking not active");
        }
    }

    /**
     * Builds the zone suffix for saveLocation on API levels below JELLY_BEAN_MR2, whose format
     * pattern there has no zone field; a zero current offset gives "Z".
     */
    private String generateTimezone(TimeZone tz) {

        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " generateTimezone");

        if (tz.getOffset(System.currentTimeMillis()) == 0) {
            return "Z";
        }

        // The current offset includes daylight saving, as the local time beside it does. For +5:30
        // the offset is 19800 s, giving hours 5 and minutes 30, which is "+05:30".
        int seconds = (int) (tz.getOffset(System.currentTimeMillis()) / 1000L);
        int hours;
        int minutes;

        // Integer division truncates toward zero, so for -3:30 (-12600 s) hours is -3 and minutes
        // is abs(-1800 / 60) = 30, giving "-03:30".
        hours = seconds / 3600;
        minutes = Math.abs((seconds - hours * 3600) / 60);

        String timeZone = (hours >= 0 ? "+" : "-");


        timeZone += String.format(Locale.ENGLISH, "%02d", Math.abs(hours));

        timeZone += ":";

        timeZone += String.format(Locale.ENGLISH, "%02d", minutes);


        return timeZone;
    }

    /**
     * @return <code>int</code>
     * @method countStoredLocations
     * @description Get number of points in database
     */
    private int countStoredLocations() {

        // Counts every stored row regardless of booking; saveLocation calls it only when debug
        // logging is on, and the count is only logged.
        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " countLocationDB");

        Cursor locationsCursor;
        int count = 0;
        String[] projection = new String[]{"lat", "lng"};

        locationsCursor = this.getContentResolver().query(LocationsContentProvider.CONTENT_URI, projection, null, null, null);

        if (locationsCursor != null) {
            try {
                count = locationsCursor.getCount();
                AppLogger.debug("[SQLITE LOCATION] Get COUNT: " + Integer.toString(count));
                locationsCursor.close();
            } catch (Exception e) {
                AppLogger.info("[SQLITE LOCATION]", e);
            } finally {
                if (locationsCursor != null) {
                    locationsCursor.close();
                }
            }
        }

        return count;
    }

    /**
     * Writes one row per fix with longitude, latitude, accuracy, bearing (0 when the fix has none)
     * and a local time string.
     */
    private void saveLocation(Location location) {

        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " SaveDBLocation");
        // Prepare data
        ContentValues values = new ContentValues();
        values.put("lng", location.getLongitude());
        values.put("lat", location.getLatitude());
        values.put("acu", location.getAccuracy());
        if (location.hasBearing()) {
            values.put("bea", location.getBearing());
        } else {
            values.put("bea", 0d);
        }

        String timeDate;

        // Express time
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The time is the device clock at save time, not the fix's own time; from
            // JELLY_BEAN_MR2 on, ZZZZZ gives an offset such as +05:30.
            SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ENGLISH);
            iso8601Format.setTimeZone(TimeZone.getDefault());
            timeDate = iso8601Format.format(new Date());
        } else {
            SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            iso8601Format.setTimeZone(TimeZone.getDefault());
            timeDate = iso8601Format.format(new Date());
            // Older levels append the offset built by generateTimezone, giving a string of the
            // same shape.
            timeDate += this.generateTimezone(TimeZone.getDefault());
        }
        values.put("time", timeDate);
        // Rows saved outside an active booking get no booking_pk, so the booking_pk=? query in
        // sendLocationData never returns them.
        if (this.bookingActive) {
            values.put("booking_pk", this.bookingPk);
        }

        // Insert location into database
        this.getContentResolver().insert(LocationsContentProvider.CONTENT_URI, values);

        // Count debug
        if (AppLogger.debugEnabled) {
            this.countStoredLocations();
        }

    }


    @Override
    public void onLocationChanged(Location location) {


        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " onLocationChanged");
        AppLogger.debug("[LOCATION SERVICE] GPS Service started onlocationchanged");
        if (location != null) {
            AppLogger.debug("[LOCATION SERVICE] position: " + location.getLatitude() + ", " + location.getLongitude()
                    + " accuracy: " + location.getAccuracy() + " bearing: " + location.getBearing()
                    + " speed: " + location.getSpeed());

            // Posted sticky so that later subscribers get the latest fix. Saving before sending
            // puts the current fix into the stored track that the upload reads.
            EventBus.getDefault().postSticky(location);
            saveLocation(location);
            sendLocationData(location, false);

            AppLogger.info("[LOCATION SERVICE] onlocation non null");

        }

    }

    /**
     * Copies the last sticky driver and booking events into this service's state; either may be
     * absent, which leaves the old values in place.
     */
    public void requestStatusChange() {
        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " requestStatusChange");
        DriverStatusEvent driverEvent = EventBus.getDefault().getStickyEvent(DriverStatusEvent.class);
        if (driverEvent != null) {
            this.driverState = driverEvent.getState();
        }
        BookingStatusEvent bookingEvent = EventBus.getDefault().getStickyEvent(BookingStatusEvent.class);
        if (bookingEvent != null) {
            this.changeBooking(bookingEvent);
        }
    }


    /**
     * Clearing the flag lets the next onStartCommand restart tracking; disconnecting drops the
     * location updates registered with the client.
     */
    public void stopLocationUpdates() {
        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " stopLocationUpdates");
        AppLogger.info("[LOCATION SERVICE] stopLocationUpdates called");
        this.processingLocation = false;
        if (this.apiClient != null) {
            if (this.apiClient.isConnected() || this.apiClient.isConnecting()) {
                AppLogger.info("[LOCATION SERVICE] stopLocationUpdates -> google api disconnect called");
                this.apiClient.disconnect();
            }
        }

    }


    /*
     * Called by Location Services when the request to connect the
     * client finishes successfully. At this point, you can
     * request the current location or start periodic updates
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " onConnected");

        AppLogger.info("[LOCATION SERVICE] onConnected");

        // Interval and fastest interval are both 10 s, the same spacing as the time throttle in
        // sendLocationData.
        this.locationRequest = LocationRequest.create();
        this.locationRequest.setInterval(10 * 1000);
        this.locationRequest.setFastestInterval(10 * 1000); //interval adjusted to 10 secs
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (this.apiClient != null) {
            AppLogger.debug("[LOCATION SERVICE] Google API client exists !!");


            try {
                if (this.apiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this);
                } else {
                    // Reconnects if the client is not connected when this callback runs; an
                    // IllegalStateException from either call is only logged.
                    this.apiClient.connect();
                }
            } catch (IllegalStateException e) {
                AppLogger.info("[LOCATION SERVICE] Exception modifying the current location listener", e);
            }
        } else {
            AppLogger.debug("[LOCATION SERVICE] Google API client is not connected ...stopping");
            // No client, stop the service
            this.stopSelf();
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {

        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " onConnectionFailed");
        AppLogger.error("[LOCATION SERVICE] onConnectionFailed Error code : " + Integer.toString(result.getErrorCode()));
        // Clearing the flag before stopSelf lets a later start build a new client.
        this.processingLocation = false;
        this.stopSelf();
    }


    @Override
    public void onConnectionSuspended(int cause) {
        TraceLog.log("SCS", "SCSI ...... LOK SERV / " + " onConnectionSuspended");
        // Same as a failure: the flag drops and the service stops, so tracking resumes only on a
        // later start command.
        this.processingLocation = false;
        AppLogger.error("[LOCATION SERVICE] GoogleApiClient connection has been suspended");
        this.stopSelf();
    }


    /**
     * @param location <code>Location</code>
     * @param forced   <code>bool</code>
     */
    protected void sendLocationData(Location location, boolean forced) {
        // Prepare variables
        JSONObject param = new JSONObject();
        long curTime = System.currentTimeMillis();
        AppLogger.info("[LOCATION SERVICE] sendLocationDataToWebsite forced:" + Boolean.toString(forced));
        // An update within 10 s of lastSentTime is dropped. After that, one within 20 m of
        // lastSentLocation is still dropped until 30 s have passed. Example: a fix 15 m away at 25
        // s is skipped, while the same fix at 35 s is sent.
        if (curTime - this.lastSentTime < 10000) {
            AppLogger.info("[LOCATION SERVICE] Location update not sent because time between last update and now is < 5s");
            return;
        }
        if (this.lastSentLocation != null) {
            if (this.lastSentLocation.distanceTo(location) < 20 && (curTime - this.lastSentTime < 30 * 1000)) {
                AppLogger.info("[LOCATION SERVICE] Location update not sent because distance since last update is <20m");
                return;
            }
        }

        AppLogger.info("[LOCATION SERVICE] send location data to website called");

        // Get access token
        String token = AuthSession.getInstance(null).getToken();
        AppLogger.debug("[LOCATION SERVICE] token present:" + (token != null));

        try {
            // param is still empty at this point, so this logs an empty object.
            AppLogger.debug("[LOCATION SERVICE] json:" + param.toString(4));

        } catch (Exception e) {
            AppLogger.info("[LOCATION SERVICE] Could not parse the json payload", e);
        }

        Context appContext = getApplicationContext();
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        getSharedPreferences("com.dorsavia.gpstracker.prefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = defaultPreferences.edit();
        // The first call only clears the flag; later calls read the previous position, which is
        // stored as floats.
        boolean firstTimeGettingPosition = defaultPreferences.getBoolean("firstTimeGettingPosition", true);
        if (firstTimeGettingPosition) {
            editor.putBoolean("firstTimeGettingPosition", false);
        } else {
            // Get old position
            Location beforeStoredPosition = new Location("");
            float latitude = defaultPreferences.getFloat("previousLatitude", 0f);
            float longitude = defaultPreferences.getFloat("previousLongitude", 0f);
            beforeStoredPosition.setLatitude(latitude);
            beforeStoredPosition.setLongitude(longitude);
        }

        // store current position as previous
        editor.putFloat("previousLatitude", (float) location.getLatitude());
        editor.putFloat("previousLongitude", (float) location.getLongitude());
        editor.apply();

        // Generate URL
        String url = defaultPreferences.getString("defaultUploadWebsite", "https://api.fleetco.example/driver/v1/driver/location") + "?access_token=" + token;

        // Prepare JSON data
        try {
            // The base payload is latitude and longitude, with speed and bearing added only when
            // the fix has them.
            param.put("latitude", location.getLatitude());
            param.put("longitude", location.getLongitude());
            if (location.hasSpeed()) {
                param.put("speed", location.getSpeed());
            }
            if (location.hasBearing()) {
                param.put("bearing", location.getBearing());
            }

            // The stored track is added when a booking is active or the send is forced. Rows are
            // selected by whatever bookingPk holds, which is empty before any booking event.
            if (this.bookingActive || forced) {
                // Fetch stored locations
                Cursor locationsCursor;
                String[] projection = new String[]{"lat", "lng", "acu", "bea", "time", "booking_pk"};
                String where = "(booking_pk=?)";
                String[] selectionArgs = new String[]{this.bookingPk};
                locationsCursor = this.getContentResolver().query(LocationsContentProvider.CONTENT_URI, projection, where, selectionArgs, null);
                try {
                    JSONObject trackingData = new JSONObject();
                    JSONArray locationPoints = new JSONArray();
                    if (locationsCursor != null) {
                        if (locationsCursor.moveToFirst()) {
                            do {
                                JSONObject snapshot = new JSONObject();
                                snapshot.put("lng", locationsCursor.getDouble(locationsCursor.getColumnIndex("lng")));
                                snapshot.put("lat", locationsCursor.getDouble(locationsCursor.getColumnIndex("lat")));
                                snapshot.put("acu", locationsCursor.getDouble(locationsCursor.getColumnIndex("acu")));
                                // The stored time goes out under the key "t", and every point is
                                // labelled with source "fused".
                                snapshot.put("t", locationsCursor.getString(locationsCursor.getColumnIndex("time")));
                                snapshot.put("bea", locationsCursor.getDouble(locationsCursor.getColumnIndex("bea")));
                                snapshot.put("src", "fused");
                                locationPoints.put(snapshot);
                            } while (locationsCursor.moveToNext());
                        }
                        AppLogger.debug("[SQLITE LOCATION] Get COUNT: " + Integer.toString(locationsCursor.getCount()));
                        locationsCursor.close();
                    }
                    // These puts run after the loop, so an exception while reading rows leaves
                    // tracking_data out of the payload.
                    trackingData.put("booking_pk", this.bookingPk);
                    trackingData.put("location_points", locationPoints);
                    param.put("tracking_data", trackingData);
                } catch (Exception e) {
                    AppLogger.info("[SQLITE LOCATION]", e);
                } finally {
                    if (locationsCursor != null) {
                        locationsCursor.close();
                    }
                }

            }

        } catch (JSONException e) {
            AppLogger.info("[SQLITE LOCATION] Error building the json structure", e);
        }


        // Without a token nothing is uploaded; the callback receives the url, the payload and the
        // fix.
        if (token != null) {

            // Print
            try {
                AppLogger.info("[LOCATION SERVICE] location update payload:" + param.toString(4));
            } catch (Exception e) {
                AppLogger.info("Could not Stringify the json params");
            }
            // Send data
            LocationUploader.upload(appContext, url, param, new LocationUploadCallback(this, url, param, location));

        }
    }


}
