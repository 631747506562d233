/*
 * Static wrappers over android.util.Log that write every message under one fixed tag; the
 * Throwable overload logs the full stack trace at error level.
 */
package com.obrevo;

import android.util.Log;

public class Logger {

    private static final String TAG = "DeviceInfo";

    public static void error(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void error(String text) {
        Log.e(TAG, text);
    }

    public static void debug(String text) {
        Log.d(TAG, text);
    }

    public static void warn(String text) {
        Log.w(TAG, text);
    }

    public static void info(String text) {
        Log.i(TAG, text);
    }
}
