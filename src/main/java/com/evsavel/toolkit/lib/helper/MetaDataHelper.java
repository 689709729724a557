/*
 * Reads values by key from the app's own manifest meta-data bundle, as a string, an int or a raw
 * object. Each typed getter has a two-argument form that delegates with a default: "" for strings
 * and -1 for ints. An empty key, a missing key, a missing bundle or any lookup exception yields
 * that default, or null for objects. Exceptions are logged through L.
 */
package com.evsavel.toolkit.lib.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evsavel.toolkit.lib.util.L;

public class MetaDataHelper {
    public static final String logTag = MetaDataHelper.class.getSimpleName();


    public static String getMetaDataString(Context ctx, String key) {
        return getMetaDataString(ctx, key, "");
    }

    public static String getMetaDataString(Context ctx, String key, String outDefaultValue) {
        if (TextUtils.isEmpty(key)) {
            return outDefaultValue;
        }

        String value = outDefaultValue;
        try {
            // Reads the application info again with GET_META_DATA on every call; nothing is
            // cached.
            value = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(key, outDefaultValue);
        } catch (Exception e) {
            L.error(logTag, null, e);
        }
        return value;
    }

    public static int getMetaDataInt(Context ctx, String key) {
        return getMetaDataInt(ctx, key, -1);
    }

    public static int getMetaDataInt(Context ctx, String key, int outDefaultValue) {
        if (TextUtils.isEmpty(key)) {
            return outDefaultValue;
        }

        int value = outDefaultValue;
        try {
            // Bundle.getInt also returns the default when the key exists but holds a non-int
            // value.
            value = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt(key, outDefaultValue);
        } catch (Exception e) {
            L.error(logTag, null, e);
        }
        return value;
    }

    public static Object getMetaDataObject(Context ctx, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Object value = null;
        try {
            // Returns whatever type the manifest entry was parsed to, so callers must check the
            // type before casting.
            value = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(key);
        } catch (Exception e) {
            L.error(logTag, null, e);
        }
        return value;
    }
}
