/*
 * Thin static wrappers over android.util.Log that always use the MelbevexSDK tag. The class cannot
 * be instantiated, and i and e only forward to info and error, so a message logged through either
 * name is written the same way.
 */
package com.melbevex.sdk.internal;

import android.util.Log;

/**
 * The SDK's own log calls, written to the Android log under one tag. The levels follow
 * {@link com.melbevex.sdk.client.LogLevel}; e and i are the short names of error and info.
 */
public final class Log2 {

    private static final String TAG = "MelbevexSDK";

    private Log2() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void i(String message) {
        info(message);
    }

    public static void e(String message) {
        error(message);
    }
}
