/*
 * Checks that ToastTools shows errors in a long toast and successes in a short one, each with its
 * text in the toast_body view and a fixed background color. The plain-string and string-resource
 * variants are both tested, and each toast is read back through Robolectric's shadow.
 */
package com.cylavik.tools;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavia.android.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastToolsTest {

    private static void assertToast(int duration, String message, int background) {
        // getLatestToast returns only the most recent toast, so each check must come right after
        // the call it verifies.
        Toast toast = ShadowToast.getLatestToast();
        TextView body = toast.getView().findViewById(R.id.toast_body);
        assertEquals(duration, toast.getDuration());
        assertEquals(message, body.getText().toString());
        // The cast expects a ColorDrawable background; any other drawable fails the test with a
        // ClassCastException.
        assertEquals(background, ((ColorDrawable) body.getBackground()).getColor());
    }

    @Test
    public void errorShowsRedLayoutWithMessageForLong() {
        ToastTools.showError("No network");
        assertToast(Toast.LENGTH_LONG, "No network", 0xFFC62828);

        ToastTools.showErrorResource(R.string.app_name);
        // app_name resolves to Driver, so the resource variant is checked against the resolved
        // text.
        assertToast(Toast.LENGTH_LONG, "Driver", 0xFFC62828);
    }

    @Test
    public void successShowsGreenLayoutWithMessageForShort() {
        ToastTools.showSuccess("Saved");
        assertToast(Toast.LENGTH_SHORT, "Saved", 0xFF2E7D32);

        ToastTools.showSuccessResource(R.string.driver_status_available);
        assertToast(Toast.LENGTH_SHORT, "Available", 0xFF2E7D32);
    }

}
