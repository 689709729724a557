/*
 * Stand-in for Tencent push's XGPushManager (the Tencent push SDK is not served by any registry;
 * no push server is reached): registration gives this install a device token, made once and
 * kept, and fails while the access id or key is missing. The bound account and tags are kept in
 * the "XGPush" preferences, so a later read shows them.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {

    public static final String TOKEN = "token";
    public static final String ACCOUNT = "account";
    public static final String TAGS = "tags";

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        if (prefs.getLong(XGPushConfig.ACCESS_ID, 0) <= 0 || TextUtils.isEmpty(prefs.getString(XGPushConfig.ACCESS_KEY, null))) {
            callback.onFail(null, 10004, "access id or access key is missing");
            return;
        }
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(TOKEN, token).apply();
        }
        callback.onSuccess(token, 0);
    }

    public static void bindAccount(Context context, String account) {
        XGPushConfig.prefs(context).edit().putString(ACCOUNT, account).apply();
    }

    public static void delAccount(Context context, String account) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        if (TextUtils.equals(account, prefs.getString(ACCOUNT, null))) {
            prefs.edit().remove(ACCOUNT).apply();
        }
    }

    public static void setTag(Context context, String tag) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        Set<String> tags = new HashSet<>(prefs.getStringSet(TAGS, new HashSet<String>()));
        tags.add(tag);
        prefs.edit().putStringSet(TAGS, tags).apply();
    }
}
