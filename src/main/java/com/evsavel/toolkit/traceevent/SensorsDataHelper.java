/*
 * Starts the Sensors Analytics SDK and records install and update events. init stores the context
 * and version, installs EventTraceConfig into EventTraceAgent, configures the SDK and then calls
 * trackInstall. trackInstall first sends AppUpdate when the version code differs from the last one
 * saved, then sends AppInstall. identify and login pass user ids to the SDK through the stored
 * context.
 */
package com.evsavel.toolkit.traceevent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evsavel.toolkit.lib.util.MapUtils;
import com.evsavel.toolkit.storage.StorageHelper;
import com.evsavel.toolkit.utils.ToolKitUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SensorsDataHelper {
    private static Context appContext;

    private static int versionCode;

    private static String versionName = "";

    private static final String TAG = "SensorsDataHelper";



    /**
     * Must run before identify or login, which use the stored context, and before
     * trackUpdateIfNeeded, which compares against versionCode.
     */
    public static void init(Context context, boolean debug, String url, int versionCode, String versionName) {
        appContext = context;

        SensorsDataHelper.versionCode = versionCode;
        SensorsDataHelper.versionName = versionName;

        SensorsDataAPI.DebugMode debugMode;
        try {
            // The config goes in before trackInstall so that addCommonProperties and
            // EventTraceAgent.track have a config to use.
            EventTraceAgent.setConfig(new EventTraceConfig(debug));

            // With debug true, events are sent in DEBUG_AND_TRACK mode; with false, debug mode is
            // off.
            if (!debug) {
                debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;
            } else {
                debugMode = SensorsDataAPI.DebugMode.DEBUG_AND_TRACK;
            }

            SensorsDataAPI.sharedInstance(context, url, debugMode);
            SensorsDataAPI.sharedInstance(context).enableLog(debug);

            // Only app start and app end are tracked automatically.
            List<SensorsDataAPI.AutoTrackEventType> list = new ArrayList<>();
            list.add(SensorsDataAPI.AutoTrackEventType.APP_START);
            list.add(SensorsDataAPI.AutoTrackEventType.APP_END);
            SensorsDataAPI.sharedInstance(context).enableAutoTrack(list);

            trackInstall(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackInstall(Context context) {
        try {
            //统计更新 event
            trackUpdateIfNeeded(context);

            JSONObject properties = new JSONObject();
            properties.put(EventTraceConfig.INSTALL_CHANNEL_KEY, ToolKitUtils.getChannel());
            //通用属性
            EventTraceAgent.addCommonProperties(context, properties);
            SensorsDataAPI.sharedInstance(context).trackInstallation("AppInstall", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void trackUpdateIfNeeded(Context context) {
        // Example: saved "41" with versionCode 41 returns at once; saved "" or "40" goes on to the
        // checks below.
        String preVersion = StorageHelper.getString("pre_version_code", "");
        if (TextUtils.equals(preVersion, String.valueOf(versionCode))) {
            //不需要统计，本次版本已经统计过了
            return;
        }

        // 读取 SDK 记录的安装事件标记
        String firstVisitTime = StorageHelper.getStringFromPrefs(context, "com.sensorsdata.analytics.android.sdk.SensorsDataAPI", "first_track_installation", "");
        Log.d(TAG, "first_track_installation value=" + firstVisitTime);

        // Returning here saves nothing, so the comparison above runs again on the next call.
        if (TextUtils.isEmpty(firstVisitTime)) {
            //说明安装没有发送成功
            return;
        }

        //开始统计 APP 的升级信息
        Map<String, Object> prop = new HashMap<>();
        // The previous version and channel come from the values saved at the end of the last
        // counted update, so on the first counted update they are empty.
        MapUtils.putIfNotEmpty(prop, "pre_version", StorageHelper.getString("pre_version", ""));
        MapUtils.putIfNotEmpty(prop, "pre_channel", StorageHelper.getString("pre_channel", ""));

        String newInstallChannel = ToolKitUtils.getChannel();
        prop.put("$utm_source", newInstallChannel);
        EventTraceAgent.track(context, "AppUpdate", prop);


        //保存本次版本与渠道
        StorageHelper.putString("pre_channel", newInstallChannel);
        // Saved only after AppUpdate was handed to track, so a later call with the same
        // versionCode skips all of this.
        StorageHelper.putString("pre_version", versionName);
        StorageHelper.putString("pre_version_code", String.valueOf(versionCode));
    }

    public static void identify(String userId) {
        // appContext is null until init has run.
        SensorsDataAPI.sharedInstance(appContext).identify(userId);
    }

    public static void login(String userId) {
        SensorsDataAPI.sharedInstance(appContext).login(userId);
    }
}
