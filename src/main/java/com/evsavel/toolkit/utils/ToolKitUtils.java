/*
 * Initializes the toolkit's shared services from one SDKConfigs in a fixed order: local storage,
 * the API host, the APK channel, SensorsData analytics, Bugly crash reporting and XG push
 * registration. The channel is kept in a static field that initBugly reads, so it has to be
 * resolved before Bugly starts, and getChannel exposes it afterwards. The individual init methods
 * are public and can also be called on their own.
 */
package com.evsavel.toolkit.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evsavel.toolkit.api.ApiHostManager;
import com.evsavel.toolkit.lib.util.ToastUtils;
import com.evsavel.toolkit.storage.StorageHelper;
import com.evsavel.toolkit.traceevent.SensorsDataHelper;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;

public class ToolKitUtils
{

    /**
     * Empty until init runs; afterwards it holds the channel found in the APK or, when none is
     * found, the configured channelMetaKey.
     */
    private static String channel = "";

    public static void init(Application application, SDKConfigs configs)
    {
        // 1、初始化 StorageHelper
        StorageHelper.getInstance(application, Context.MODE_PRIVATE);

        // 2、初始化 api host url
        ApiHostManager.initApiHost(configs.releaseMode, configs.testUrl, configs.releaseUrl);

        // 3、初始化 channel
        channel = AppInfoHelper.getChannelFromApk(application, configs.channelMetaKey);

        // 4、初始化 SenSorsData
        initSensorsData(application, configs.debugMode, configs.sensorsUrl, configs.versionCode, configs.versionName);

        // 5、初始化 Bugly
        initBugly(application, configs.debugMode, configs.versionCode, configs.versionName, configs.buglyId);

        // 6、初始化 信鸽Push
        initXgPush(application, configs.debugMode, configs.pushAccessId, configs.pushAccessKey);
    }


    public static void initXgPush(final Application application, final boolean debugMode, String accessId, String accessKey)
    {
        XGPushConfig.enableDebug(application, debugMode);
        // The access ID must be a numeric string; null or non-numeric text throws
        // NumberFormatException out of init after the earlier steps have already run.
        XGPushConfig.setAccessId(application, Long.parseLong(accessId));
        XGPushConfig.setAccessKey(application, accessKey);

        XGPushManager.registerPush(application, new XGIOperateCallback()
        {
            @Override
            public void onSuccess(Object data, int flag)
            {
                // Registration results are shown as toasts only in debug mode; otherwise both
                // outcomes pass silently.
                if (debugMode)
                {
                    ToastUtils.showToast(application, "信鸽注册成功，设备token为：" + data);
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg)
            {
                if (debugMode)
                {
                    ToastUtils.showToast(application, "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            }
        });
    }

    /**
     * 初始化 SensorsData
     * @param application app
     * @param debugMode   debug 模式
     * @param sensorsUrl  sa url
     * @param versionCode version code
     * @param versionName version name
     */
    public static void initSensorsData(Application application, boolean debugMode, String sensorsUrl, int versionCode, String versionName)
    {
        SensorsDataHelper.init(application, debugMode, sensorsUrl, versionCode, versionName);
    }

    /**
     * 初始化 Bugly
     */
    public static void initBugly(Application application, boolean debugMode, int versionCode, String versionName, String buglyId)
    {
        // Without an ID, crash reporting is skipped after an error log instead of failing init.
        if (TextUtils.isEmpty(buglyId))
        {
            Log.e("ToolKitUtils", "initBugly failed with empty bugly id");
            return;
        }

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        // Only the last digit of versionCode is appended: versionName "2.3" with versionCode 2315
        // gives 2315 % 10 = 5 and the app version "2.3.5".
        int index = versionCode % 10;
        String appVersion = String.format("%1$s.%2$d", versionName, index);
        strategy.setAppVersion(appVersion);
        // Reads the static channel, so a call made on its own before init reports the empty
        // string.
        strategy.setAppChannel(channel);

        CrashReport.initCrashReport(application.getApplicationContext(), buglyId, debugMode, strategy);
    }

    public static String getChannel()
    {
        return channel;
    }

    public static void setupApplication(Application application)
    {
    }
}
