/*
 * Sends log calls to android.util.Log through static helpers. Debug output is gated, while info,
 * warn and error always log but drop null messages. The short names d, log, e and logError only
 * delegate to the longer methods.
 */
package com.dallezo.traveller.utils;

import android.util.Log;

import unnamed.BuildFlags;

public class LogUtils {

    private static final int prefixLength = "TT_".length();

    private LogUtils() {
    }

    public static void debug(String tag, String message) {
        // A debug line prints when the build flag enables logs, or when Log.isLoggable reports
        // DEBUG for this tag.
        if (BuildFlags.LOGS_ENABLED || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void verbose(String tag, String message) {
    }

    public static void info(String tag, String message) {
        if (message != null) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (message != null) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (message != null) {
            Log.e(tag, message);
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable t) {
        if (message != null) {
            Log.e(tag, message, t);
        }
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void logError(String tag, String message, Throwable t) {
        errorWithThrowable(tag, message, t);
    }
}
