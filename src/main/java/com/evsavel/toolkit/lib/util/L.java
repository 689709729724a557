/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into "null", and the
 * Throwable-only error logs its message, or "null" when the Throwable itself is null.
 */
package com.evsavel.toolkit.lib.util;

import android.util.Log;

/**
 * The library's log calls, written to android.util.Log.
 */
public class L {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, e == null ? "null" : e.getMessage(), e);
    }
}
