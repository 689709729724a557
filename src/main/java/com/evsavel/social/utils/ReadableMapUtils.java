/*
 * Static helpers read values from a React Native ReadableMap so that a null map or a failed lookup
 * never reaches the caller. Each safeGet method checks the map for null and then wraps one typed
 * getter in a catch of Throwable. On failure it prints the stack trace and returns the type's
 * default: an empty string, false, zero or null. getNativeMapJson works differently: it parses the
 * map's string form as JSON and pulls out one field.
 */
package com.evsavel.social.utils;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONObject;

public class ReadableMapUtils {

    /**
     * Field name that getNativeMapJson reads from the JSON form of the map's toString output.
     */
    public static final String NATIVE_MAP_KEY = "NativeMap";

    /**
     * A null map, unparsable text and any other exception all give an empty string. optString also
     * gives an empty string when the field is absent, so callers cannot tell these cases apart.
     */
    public static String getNativeMapJson(ReadableMap readableMap) {
        try {
            if (readableMap == null) {
                return "";
            }
            JSONObject jsonObjMap = new JSONObject(readableMap.toString());
            return jsonObjMap.optString(NATIVE_MAP_KEY);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The default is set before the call, so a failing getString leaves it unchanged and the
     * method returns an empty string. A getter that returns null without throwing passes that null
     * straight through.
     */
    public static String safeGetString(ReadableMap readableMap, String key) {
        if (readableMap == null) return "";
        String value = "";
        try {
            value = readableMap.getString(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean safeGetBoolean(ReadableMap readableMap, String key) {
        if (readableMap == null) return false;
        boolean value = false;
        try {
            value = readableMap.getBoolean(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static ReadableArray safeGetArray(ReadableMap readableMap, String key) {
        if (readableMap == null) return null;
        ReadableArray value = null;
        try {
            value = readableMap.getArray(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static double safeGetDouble(ReadableMap readableMap, String key) {
        if (readableMap == null) return 0d;
        double value = 0d;
        try {
            value = readableMap.getDouble(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads through getInt but returns the result widened to double, so callers get 0.0 for a null
     * map or a failed read.
     */
    public static double safeGetInt(ReadableMap readableMap, String key) {
        if (readableMap == null) return 0d;
        int value = 0;
        try {
            value = readableMap.getInt(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static ReadableMap safeGetMap(ReadableMap readableMap, String key) {
        if (readableMap == null) return null;
        ReadableMap value = null;
        try {
            value = readableMap.getMap(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A null result means either a null map or a failed lookup, because the default is null.
     */
    public static ReadableType safeGetType(ReadableMap readableMap, String key) {
        if (readableMap == null) return null;
        ReadableType value = null;
        try {
            value = readableMap.getType(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Dynamic safeGetDynamic(ReadableMap readableMap, String key) {
        if (readableMap == null) return null;
        Dynamic value = null;
        try {
            value = readableMap.getDynamic(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
}
