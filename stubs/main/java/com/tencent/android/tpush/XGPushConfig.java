/*
 * Stand-in for Tencent push's XGPushConfig (the Tencent push SDK is not served by any registry):
 * keeps the debug flag, access id and access key per app.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

    static final String PREFS = "XGPush";
    static final String ACCESS_ID = "access_id";
    static final String ACCESS_KEY = "access_key";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).apply();
    }

    public static void setAccessId(Context context, long accessId) {
        prefs(context).edit().putLong(ACCESS_ID, accessId).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        prefs(context).edit().putString(ACCESS_KEY, accessKey).apply();
    }
}
