/*
 * Writes info and error messages to the Android log under one fixed tag, replacing a null message
 * with an empty string.
 */
package ru.fensazo.android.util;

import android.util.Log;

public final class Debug {

    private static final String TAG = "fensaZo debug";

    public static void logInfo(String message) {
        message = message != null ? message : "";
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        message = message != null ? message : "";
        Log.e(TAG, message);
    }
}
