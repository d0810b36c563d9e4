/*
 * Writes error-level messages to the Android log, using the fixed default tag whenever the
 * caller's tag is null or empty.
 */
package com.garrotra.epos_2021.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "EPOS";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(message));
    }
}
