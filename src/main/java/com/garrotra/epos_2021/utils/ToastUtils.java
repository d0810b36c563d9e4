/*
 * Shows short or long toasts and long snackbars for an activity, posting each onto its UI thread
 * so background threads can call these methods; a null activity shows nothing.
 */
package com.garrotra.epos_2021.utils;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class ToastUtils {
    public static void makeToast(Activity activity, String message) {
        show(activity, message, Toast.LENGTH_SHORT);
    }

    public static void makeLongToast(Activity activity, String message) {
        show(activity, message, Toast.LENGTH_LONG);
    }

    public static void makeSnackToast(Activity activity, String message) {
        if (activity == null) return;
        // Anchors the snackbar to the activity's root content view.
        activity.runOnUiThread(() -> Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show());
    }

    private static void show(Activity activity, String message, int duration) {
        if (activity == null) return;
        activity.runOnUiThread(() -> Toast.makeText(activity, message, duration).show());
    }
}
