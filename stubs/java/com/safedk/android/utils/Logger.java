// Stand-in for the SafeDK SDK's class of this name: only what this library calls.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
