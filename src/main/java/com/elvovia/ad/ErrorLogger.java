/*
 * Writes a caught Throwable, stack trace included, to the Android error log under one fixed tag;
 * the private constructor leaves only the static method.
 */
package com.elvovia.ad;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Logs the errors that the views catch, so that a fault in an ad never takes the host app down.
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(@NonNull Throwable e) {
        Log.e(TAG, "Error in the ad view", e);
    }
}
