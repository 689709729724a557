package com.evsavel.toolkit.lib.util;

import android.net.Uri;
import android.text.TextUtils;

public class UriUtils {

    /**
     * Null for a null or empty string.
     */
    public static Uri parseUri(String uri) {
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }
}
