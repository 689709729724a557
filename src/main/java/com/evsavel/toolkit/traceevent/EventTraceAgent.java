/*
 * Builds analytics events as JSON and hands them to the installed ITraceConfig, which delivers
 * them. setConfig has to run first; until then isConfigured logs a warning and track returns null
 * without sending. track adds common properties (timestamp, user id, device id, channel and the
 * config's extras) and then the caller's own properties. The page, click and generic helpers only
 * build that property map.
 */
package com.evsavel.toolkit.traceevent;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventTraceAgent {
    public static final String PAGE_EVENT = "page";
    public static final String CLICK_EVENT = "click";

    public static final String AD_KEY = "ad";
    public static final String TIME_STAMP_KEY = "time_stamp";
    public static final String USER_ID_KEY = "userid";
    public static final String DEVICE_ID_KEY = "device_id";
    public static final String CHANNEL_KEY = "channel";

    /**
     * Public and static, so the config installed last serves every caller; setConfig also switches
     * TraceLogger from config.isEnabled().
     */
    public static ITraceConfig config = null;

    private static final String TAG = "EventTraceAgent";

    /**
     * 设置config. (首先进行设置)
     */
    public static void setConfig(ITraceConfig config) {
        EventTraceAgent.config = config;
        if (EventTraceAgent.config != null) {
            TraceLogger.setEnabled(EventTraceAgent.config.isEnabled());
        }
    }

    /**
     * track page
     */
    public static void trackPage(Context context, String page) {
        if (TextUtils.isEmpty(page)) {
            return;
        }
        // For page "home", the event "page" carries {"page":"home"} plus the common properties.
        Map<String, Object> extraProperties = new HashMap<>();
        extraProperties.put(PAGE_EVENT, page);
        track(context, PAGE_EVENT, extraProperties);
    }

    /**
     * track click
     */
    public static void trackClick(Context context, String page, String ad) {
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(ad)) {
            return;
        }
        // Both page and ad must be non-empty; the click event carries them under "page" and "ad".
        Map<String, Object> extraProperties = new HashMap<>();
        extraProperties.put(PAGE_EVENT, page);
        extraProperties.put(AD_KEY, ad);
        track(context, CLICK_EVENT, extraProperties);
    }

    /**
     * track event
     */
    public static void trackEvent(Context context, String event, String key, String value) {
        if (TextUtils.isEmpty(event) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        // The caller picks the event name and a single key and value; any empty argument drops the
        // event.
        Map<String, Object> extraProperties = new HashMap<>();
        extraProperties.put(key, value);
        track(context, event, extraProperties);
    }

    /**
     * track 事件.
     */
    public static JSONObject track(Context context, String eventName, Map<String, Object> extraProperties) {
        // Returns null when unconfigured, when eventName is empty, when context is null, or when
        // building or sending throws; otherwise it returns the JSON that was sent.
        if (!EventTraceAgent.isConfigured() || TextUtils.isEmpty(eventName) || context == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            //通用属性
            addCommonProperties(context, jsonObject);

            // Caller properties go in after the common ones, and JSONObject.put replaces an
            // existing key, so a caller map holding "channel" overrides the configured channel.
            // Empty keys and null values are skipped.
            if (extraProperties != null && !extraProperties.isEmpty()) {
                for (Map.Entry<String, Object> entry : extraProperties.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (TextUtils.isEmpty(key) || value == null) {
                        continue;
                    }
                    jsonObject.put(key, value);
                }
            }

            config.track(context, eventName, jsonObject);
            TraceLogger.logInfo(TAG, "onEvent: " + jsonObject.toString());
            return jsonObject;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取json字符串值.
     */
    public static String getJsonString(JSONObject jsonObject, String key) {
        // Returns "" for a null object, an empty key or a missing entry.
        String js = "";
        try {
            if (jsonObject != null && !TextUtils.isEmpty(key)) {
                js = jsonObject.optString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

    public static void addCommonProperties(Context context, JSONObject jsonObject) {
        if (!isConfigured()) {
            return;
        }
        try {
            jsonObject.put(TIME_STAMP_KEY, System.currentTimeMillis());

            String userId = config.getUserId(context);
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put(USER_ID_KEY, userId);
            }

            jsonObject.put(DEVICE_ID_KEY, Utils.getDeviceId(context));
            jsonObject.put(CHANNEL_KEY, config.getChannel(context));

            // getExtraProperties is called twice, once for the null test and once to iterate; its
            // entries can overwrite any key set above.
            if (config.getExtraProperties(context) != null) {
                //扩展配置
                for (Map.Entry<String, Object> entry : config.getExtraProperties(context).entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (TextUtils.isEmpty(key) || value == null) {
                        continue;
                    }
                    jsonObject.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isConfigured() {
        // Logs the warning on every check made while no config is set, so each dropped event
        // leaves a log line.
        if (config == null) {
            TraceLogger.logWarning(TAG, "No ITraceConfig was found!!!");
        }
        return config != null;
    }
}
