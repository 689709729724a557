package com.evsavel.toolkit.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Compares dotted version names and keeps, per version, when the user was last reminded of it.
 */
public class VersionUtils {

    private static final String PREF_NAME = "upgrade_remind";

    /**
     * Greater than 0 when a is newer than b, 0 when equal, less than 0 when older. Missing parts
     * count as 0 and parts that aren't numbers as 0, so "1.10" is newer than "1.9.9".
     */
    public static int compareVersion(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = part(left, i) - part(right, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True unless a reminder for this version was recorded less than intervalMillis ago.
     */
    public static boolean isRemindDue(Context context, String versionName, long intervalMillis) {
        long last = prefs(context).getLong(versionName, 0);
        return last == 0 || System.currentTimeMillis() - last >= intervalMillis;
    }

    public static void recordRemind(Context context, String versionName) {
        prefs(context).edit().putLong(versionName, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
