/*
 * Checks that the package's launch intent points at RedirectorActivity and that creating it queues
 * starts for CoreService and then LocationService, leaving the activity finishing. Robolectric
 * records started services without running them, so the test reads that queue instead of service
 * state.
 */
package com.dorsavia.android.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorsavia.android.driver.service.CoreService;
import com.dorsavia.android.driver.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RedirectorActivityTest {

    @Test
    public void launchStartsBothServicesAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry before the activity is built from it.
        assertEquals(RedirectorActivity.class.getName(), launch.getComponent().getClassName());

        RedirectorActivity activity = Robolectric.buildActivity(RedirectorActivity.class, launch).create().get();

        // getNextStartedService pops from the front of the queue, so these two lines also check
        // the start order.
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

}
