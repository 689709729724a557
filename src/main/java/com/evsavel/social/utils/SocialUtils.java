/*
 * Holds platform codes and static setup calls that start the Umeng SDK and register each sharing
 * platform's credentials with PlatformConfig. configPlatform also records the WeChat app id in a
 * public static field.
 */
package com.evsavel.social.utils;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class SocialUtils {

    public static final int PLATFORM_SINA_WEIBO = 0;
    public static final int PLATFORM_WEIXIN = 1;
    public static final int PLATFORM_WEIXIN_CIRCLE = 2;
    public static final int PLATFORM_WEIXIN_FAVORITE = 3;
    public static final int PLATFORM_QQ_ZONE = 4;
    public static final int PLATFORM_QZONE = 5;
    public static final int PLATFORM_TENCENT_WEIBO = 6;


    /**
     * Stays null until configPlatform runs with PLATFORM_WEIXIN, and each later call for that
     * platform overwrites it.
     */
    public static String weixinAppId; // 微信appid

    public static void initUmeng(Context context, String appKey) {
        // The channel string "umeng" and an empty final argument are fixed, so only the context
        // and the app key vary between calls.
        UMConfigure.init(context, appKey, "umeng", 1, "");
    }

    public static void configPlatform(int platform, String appId, String appKey, String redirectUrl) {
        // Only the Sina Weibo, WeChat and QQ Zone codes are handled, and any other code falls
        // through with no effect. redirectUrl is used only for Sina Weibo.
        switch (platform) {
            case PLATFORM_SINA_WEIBO:
                PlatformConfig.setSinaWeibo(appId, appKey, redirectUrl);
                break;
            case PLATFORM_WEIXIN:
                weixinAppId = appId;
                PlatformConfig.setWeixin(appId, appKey);
                break;
            case PLATFORM_QQ_ZONE:
                PlatformConfig.setQQZone(appId, appKey);
                break;
        }
    }
}
