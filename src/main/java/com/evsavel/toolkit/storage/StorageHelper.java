/*
 * Wraps one SharedPreferences file, named by PREF_NAME, behind static typed put and get methods.
 * getInstance must run once with a non-null context before these accessors do anything. It creates
 * the single instance, whose constructor opens the file into the static prefs field that every
 * accessor reads; before that, puts are dropped and gets return the caller's default. Two extra
 * helpers read and write a string in any named preferences file without the singleton.
 */
package com.evsavel.toolkit.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class StorageHelper {

    public static final String PREF_NAME = "cross_platform_pref";

    //用户 id 字符串
    public static final String USER_ID_KEY = "userId";

    //用户 id 数字
    public static final String USER_ID_NUM_KEY = "userid_num";

    public static final String REAL_VERSION_KEY = "realVersion";

    //================ pref提交 ====================//

    private static SharedPreferences prefs = null;

    private static StorageHelper instance = null;

    private StorageHelper(Context context, int mode) {
        prefs = context.getSharedPreferences(PREF_NAME, mode);
    }

    /**
     * Double-checked locking lets concurrent first calls create just one instance; the mode from
     * the first successful call wins and later modes are ignored. The file is opened through the
     * application context of the given context.
     */
    public static StorageHelper getInstance(Context context, int mode) {
        if(context == null) {
            throw new RuntimeException("init StorageHelper fail");
        }
        if (instance == null) {
            synchronized (StorageHelper.class) {
                if (instance == null) {
                    instance = new StorageHelper(context.getApplicationContext(), mode);
                }
            }
        }
        return instance;
    }

    public static void putString(String key, String value) {
        // A null or empty key is ignored here and in every other accessor: puts skip the write and
        // gets return the default.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (prefs != null) {
            // commit writes synchronously and blocks until the value is stored; remove below uses
            // apply instead, which returns before the write completes.
            prefs.edit().putString(key, value).commit();
        }
    }

    public static void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).commit();
        }
    }

    public static void putFloat(String key, float value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (prefs != null) {
            prefs.edit().putFloat(key, value).commit();
        }
    }

    public static void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (prefs != null) {
            prefs.edit().putInt(key, value).commit();
        }
    }

    public static void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (prefs != null) {
            prefs.edit().putLong(key, value).commit();
        }
    }

    public static String getString(String key, String defaultvalue) {
        if (TextUtils.isEmpty(key)) {
            return defaultvalue;
        }
        if (prefs != null) {
            return prefs.getString(key, defaultvalue);
        }
        return defaultvalue;
    }

    public static long getLong(String key, long defaultvalue) {
        if (TextUtils.isEmpty(key)) {
            return defaultvalue;
        }
        if (prefs != null) {
            return prefs.getLong(key, defaultvalue);
        }
        return defaultvalue;
    }

    public static int getInt(String key, int defaultvalue) {
        if (TextUtils.isEmpty(key)) {
            return defaultvalue;
        }

        if (prefs != null) {
            return prefs.getInt(key, defaultvalue);
        }
        return defaultvalue;
    }

    public static boolean getBoolean(String key, boolean defaultvalue) {
        if (TextUtils.isEmpty(key)) {
            return defaultvalue;
        }

        if (prefs != null) {
            return prefs.getBoolean(key, defaultvalue);
        }

        return defaultvalue;
    }

    public static float getFloat(String key, float defaultvalue) {
        if (TextUtils.isEmpty(key)) {
            return defaultvalue;
        }

        if (prefs != null) {
            return prefs.getFloat(key, defaultvalue);
        }

        return defaultvalue;
    }

    public static void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * Removes every key in the file with a blocking commit; getInstance must have run first,
     * because prefs is used directly here.
     */
    public static void clearAll() {
        prefs.edit().clear().commit();
    }

    /**
     * Opens the named file in private mode on every call, independent of the singleton;
     * SensorsDataHelper uses it to read the analytics SDK's own preferences file.
     */
    public static String getStringFromPrefs(Context ctx, String prefName, String key, String defaultValue) {
        SharedPreferences pref = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    /**
     * Writes counterpart of the method above, with a blocking commit.
     */
    public static void putStringToPrefs(Context ctx, String prefName, String key, String value) {
        SharedPreferences pref = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
