/*
 * A static switch gates info and warning logs; it starts false, so nothing is written until
 * setEnabled(true), and every caller shares the one switch.
 */
package com.evsavel.toolkit.traceevent;

import android.util.Log;

/**
 * Event-trace logging, written to Log only while enabled.
 */
public class TraceLogger {

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        TraceLogger.enabled = enabled;
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }
}
