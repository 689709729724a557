/*
 * Supplies the analytics settings that EventTraceAgent uses and sends each event to the Sensors
 * Analytics SDK. The channel comes from ChannelFromManager. The extras add the stored user id, a
 * device id and the install channel. getUserId returns an empty string, so the agent's own userid
 * field is never filled.
 */
package com.evsavel.toolkit.traceevent;

import android.content.Context;
import android.text.TextUtils;

import com.evsavel.toolkit.lib.util.MapUtils;
import com.evsavel.toolkit.storage.StorageHelper;
import com.evsavel.toolkit.utils.ToolKitUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventTraceConfig implements ITraceConfig {

    public static final String BI_DEVICE_ID_KEY = "bi_device_id";

    public static final String INSTALL_CHANNEL_KEY = "install_channel";

    /**
     * Static, so creating any instance resets the flag that every instance reports.
     */
    private static boolean debugEnabled;

    public EventTraceConfig(boolean debug) {
        debugEnabled = debug;
    }

    @Override
    public boolean isEnabled() {
        return debugEnabled;
    }

    @Override
    public String getChannel(Context context) {
        return ChannelFromManager.getChannel();
    }

    @Override
    public Map<String, Object> getExtraProperties(Context context) {
        Map<String, Object> map = new HashMap<>();

        // The string stored under USER_ID_KEY is sent under USER_ID_NUM_KEY; an empty one is left
        // out.
        String userId = StorageHelper.getString(StorageHelper.USER_ID_KEY, "");
        if(!TextUtils.isEmpty(userId)){
            map.put(StorageHelper.USER_ID_NUM_KEY, userId);
        }

        MapUtils.putIfNotEmpty(map, BI_DEVICE_ID_KEY, Utils.getDeviceId(context));

        MapUtils.putIfNotEmpty(map, INSTALL_CHANNEL_KEY, ToolKitUtils.getChannel());
        return map;
    }

    @Override
    public String getUserId(Context context) {
        return "";
    }

    @Override
    public void track(Context context, String eventName, JSONObject jsonObject) {
        try {
            SensorsDataAPI.sharedInstance(context).track(eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
