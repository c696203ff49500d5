/*
 * Tests CoreService's notification and status event under Robolectric. Each start sends a
 * DriverProfileData through a real Parcel round trip; the tests then read notification id 1 and
 * the sticky DriverStatusEvent. Status 2 gets its own icon, the On a break title and the display
 * name as text; an unlisted status such as 7 keeps the default icon and the app name; destroying
 * the service removes the notification.
 */
package com.dorsavia.android.driver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.dorsavia.android.driver.R;
import com.dorsavia.android.driver.RedirectorActivity;
import com.dorsavia.android.driver.event.DriverStatusEvent;
import com.dorsavia.android.driver.model.DriverProfileData;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Sticky events stay in the default bus from one test to the next, so they are cleared
        // first; otherwise an earlier status could satisfy the sticky event check.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts the service with the profile, the intent parcelled as it is between processes. */
    private ServiceController<CoreService> startWithProfile(int status, String name) {
        Intent sent = new Intent(app, CoreService.class).putExtra("profile", new DriverProfileData(status, name));
        // Sending the intent through a Parcel means the extra arrives as bytes, so
        // DriverProfileData's CREATOR has to rebuild it.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The class loader must be set, or reading the extras cannot find the DriverProfileData
        // class.
        received.setExtrasClassLoader(DriverProfileData.class.getClassLoader());
        // create followed by startCommand with start id 1 matches the system's order for a first
        // start.
        return Robolectric.buildService(CoreService.class, received).create().startCommand(0, 1);
    }

    @Test
    public void profileStatusShowsItsIconTitleAndTheDriverName() {
        startWithProfile(2, "Sam Driver");

        Notification notification = notifications.getNotification(1);
        assertEquals(R.drawable.ic_driver_status_icon_on_a_break, notification.icon);
        assertEquals("On a break", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sam Driver", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(RedirectorActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The profile's status is posted as a sticky event, so it can be read after the post.
        assertEquals(2, EventBus.getDefault().getStickyEvent(DriverStatusEvent.class).getState());
    }

    @Test
    public void otherStatusKeepsDefaultIconAndAppName() {
        startWithProfile(7, "Sam Driver");

        Notification notification = notifications.getNotification(1);
        assertEquals(R.drawable.ic_stat_notification_main_service, notification.icon);
        assertEquals("Driver", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void destroyRemovesTheNotification() {
        // The service is only created, never started, yet the default notification is already
        // shown.
        ServiceController<CoreService> controller = Robolectric.buildService(CoreService.class).create();
        assertEquals(R.drawable.ic_stat_notification_main_service, notifications.getNotification(1).icon);

        controller.destroy();

        // After destroy, id 1 has no notification.
        assertNull(notifications.getNotification(1));
    }

}
