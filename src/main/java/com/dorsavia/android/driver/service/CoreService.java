/*
 * Keeps an ongoing status notification for the driver and republishes the driver's status to the
 * rest of the app. onCreate shows a default notification. Each start command whose intent carries
 * extras replaces driverProfile with the "profile" parcelable and rebuilds the notification: the
 * icon and title come from the profile status and the text is the display name. Every rebuild with
 * a profile also posts a sticky DriverStatusEvent, so readers of the status need no reference to
 * this service. onDestroy removes the notification by the same id that updateNotification posts it
 * with.
 */
package com.dorsavia.android.driver.service;

import logging.AppLogger;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dorsavia.android.driver.R;
import com.dorsavia.android.driver.RedirectorActivity;
import com.dorsavia.android.driver.core.WebnetApplication;
import com.dorsavia.android.driver.event.DriverStatusEvent;
import com.dorsavia.android.driver.model.DriverProfileData;

import de.greenrobot.event.EventBus;

public class CoreService extends Service {

    // Binder given to clients
    private final IBinder binder = new CoreServiceBinder(this);

    /* Params memory objects */
    protected DriverProfileData driverProfile;

    /**
     * Service bound
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance, created once with this service.
        return binder;
    }

    /**
     * Service created
     */
    @Override
    public void onCreate() {

        // Create the notification
        this.updateNotification(WebnetApplication.getInstance());
    }

    /**
     * Destructor
     */
    @Override
    public void onDestroy() {

        /* Cancel notification */
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 must match the id passed to notify in updateNotification, or the ongoing
        // notification stays up after the service is gone.
        notificationManager.cancel(1);

    }

    /**
     * Update application notification
     *
     * @param context Context to create notification for
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void updateNotification(Context context) {

        // Define
        int driverIconId = R.drawable.ic_stat_notification_main_service;

        // Define app name
        CharSequence contentTitle = WebnetApplication.getInstance().getResources().getString(R.string.app_name);
        // With no profile the notification keeps the default icon, the app name as title and empty
        // text, and no status event is posted.
        CharSequence contentText = "";

        // Check if has driver profile
        if (this.driverProfile != null) {

            // Statuses outside 1 to 4 keep the default icon and the app name as title, but still
            // get the display name as text and still post the event.
            switch (this.driverProfile.getStatus()) {
                case 1:
                    driverIconId = R.drawable.ic_driver_status_icon_available;
                    contentTitle = getString(R.string.driver_status_available);
                    break;
                case 2:
                    driverIconId = R.drawable.ic_driver_status_icon_on_a_break;
                    contentTitle = getString(R.string.driver_status_on_a_break);
                    break;
                case 3:
                    driverIconId = R.drawable.ic_driver_status_icon_end_of_shift;
                    contentTitle = getString(R.string.driver_status_going_home);
                    break;
                case 4:
                    driverIconId = R.drawable.ic_driver_status_icon_flag_down;
                    contentTitle = getString(R.string.driver_status_flag_down);
                    break;
            }

            // Set content
            contentText = this.driverProfile.getDisplayName();

            // Mark event. This is posted sticky so that subscribers registering later still get the
            // last status. LocationService.requestStatusChange reads it this way.
            EventBus.getDefault().postSticky(new DriverStatusEvent(driverProfile.getStatus()));

        }

        // Create the notification
        Notification notification = new Notification(driverIconId, null, System.currentTimeMillis());
        // NO_CLEAR and ONGOING_EVENT keep the user from dismissing the notification while the
        // service runs.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        // Try to set notification as high priority
        Intent notificationIntent = new Intent(context, RedirectorActivity.class);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.contentIntent = intent;
        // Below HONEYCOMB no priority is set; from JELLY_BEAN the priority field is used, and
        // between the two the high-priority flag is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_MAX;
            } else {
                notification.flags |= Notification.FLAG_HIGH_PRIORITY;
            }
        }

        // Set content
        notification.setLatestEventInfo(WebnetApplication.getInstance(), contentTitle, contentText, intent);

        // Show notification
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing id 1 replaces the previous notification instead of adding a second one.
        notificationManager.notify(1, notification);

    }

    /**
     * Intent received
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppLogger.info("[CORE SERVICE] received a new intent");
        // A null intent, or one without extras, changes nothing here, so after a system restart
        // the default notification from onCreate stays.
        if (intent != null) {
            AppLogger.info(intent);

            // Check
            if (intent.getExtras() != null) {
                // Get profile
                this.driverProfile = intent.getParcelableExtra("profile");
                // If extras exist but hold no "profile", driverProfile becomes null and the
                // notification falls back to the app name and default icon.
                this.updateNotification(WebnetApplication.getInstance());
            }

        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;

    }

}
