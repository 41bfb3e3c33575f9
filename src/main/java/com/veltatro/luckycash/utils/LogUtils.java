/*
 * Thin wrappers over android.util.Log at four levels. Each one passes the tag through unchanged.
 */
package com.veltatro.luckycash.utils;

import android.util.Log;

/**
 * Writes to android.util.Log. A null message is logged as "null" rather than failing.
 */
public class LogUtils {

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The throwable's text becomes the message, and the throwable itself is passed as well so that
     * its stack trace reaches the log.
     */
    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
