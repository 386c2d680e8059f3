/*
 * Writes SDK messages to the Android log at warning level under one fixed tag.
 */
package com.elvovia.ad;

import android.util.Log;

public class AdLogger {
    public static final String TAG = "com.elvovia.ad";

    public void log(String message) {
        Log.w(TAG, message);
    }
}
