package com.evsavel.toolkit.lib.util;

import android.text.TextUtils;

import java.util.Map;

public class MapUtils {

    /**
     * Puts the value only when it is neither null nor empty.
     */
    public static void putIfNotEmpty(Map<String, Object> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
