/*
 * Shows toasts with custom layouts through the application instance: the error and success
 * helpers, taking a string or a resource id, each lead into showToast, which inflates a layout,
 * fills its toast_body view and displays it with the chosen duration.
 */
package com.cylavik.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import logging.AppLogger;
import com.dorsavia.android.driver.R;
import com.dorsavia.android.driver.core.WebnetApplication;

public final class ToastTools {

    /**
     * Shows a toast built from the given layout, which must contain a toast_body text view.
     */
    public static void showToast(String message, int duration, int layoutRes) {

        WebnetApplication application = WebnetApplication.getInstance();

        // The layout is inflated with a null parent because the toast view has no container yet.
        View layout = LayoutInflater.from(application).inflate(layoutRes, null);

        TextView textView = layout.findViewById(R.id.toast_body);

        // If the layout lacks toast_body, the problem is only logged and the toast still shows,
        // without the message.
        if (textView != null) {
            textView.setText(message);
        } else {
            AppLogger.error("[TOAST TOOLS] Failed to find toast_body!");
        }

        Toast toast = new Toast(application);

        toast.setDuration(duration);

        toast.setView(layout);

        toast.show();
    }

    /**
     * The resource variants resolve the string id first, then reuse the string helpers.
     */
    public static void showErrorResource(int resource) {
        showError(WebnetApplication.getInstance().getResources().getString(resource));
    }

    public static void showError(String message) {
        // Errors use LENGTH_LONG, while success messages use LENGTH_SHORT.
        showToast(message, Toast.LENGTH_LONG, R.layout.toast_error);
    }

    public static void showSuccessResource(int resource) {
        showSuccess(WebnetApplication.getInstance().getResources().getString(resource));
    }

    public static void showSuccess(String message) {
        showToast(message, Toast.LENGTH_SHORT, R.layout.toast_ok);
    }

}
