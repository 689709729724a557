/*
 * Keeps the API host choice in static state. initApiHost records both URLs and the mode, then
 * reads the host and the release flag from StorageHelper, falling back to mode-based defaults. The
 * getters only return what that call stored, so they give "" and false until initApiHost runs.
 */
package com.evsavel.toolkit.api;

import com.evsavel.toolkit.storage.StorageHelper;

public class ApiHostManager {

    private static String currentApiHost = "";
    public static boolean releaseHostFlag;
    public static boolean releaseMode;      // 是否是正式版
    public static String debugHostUrl;      // 开发版地址
    public static String releaseHostUrl;    // 正式版地址


    /**
     * These keys also serve as the constant names that RNApiHostManager exports to JavaScript.
     */
    public static final String API_BASE_URL_KEY = "api_base_url";
    public static final String IS_RELEASE_HOST_KEY = "is_release_host";

    /**
     * 初始化
     * @param isReleaseMode 是否是发布版
     * @param debugHostUrl  debug版本地址
     * @param releaseHostUrl    release版本地址
     */
    public static void initApiHost(boolean isReleaseMode, String debugHostUrl, String releaseHostUrl) {
        ApiHostManager.releaseMode = isReleaseMode;
        ApiHostManager.debugHostUrl = debugHostUrl;
        ApiHostManager.releaseHostUrl = releaseHostUrl;
        // A stored host takes priority over both URLs. For example, with nothing stored and
        // isReleaseMode true, currentApiHost becomes releaseHostUrl.
        currentApiHost = StorageHelper.getString(API_BASE_URL_KEY, isReleaseMode ? ApiHostManager.releaseHostUrl : ApiHostManager.debugHostUrl);
        // With nothing stored, the flag follows the mode.
        releaseHostFlag = StorageHelper.getBoolean(IS_RELEASE_HOST_KEY, isReleaseMode);


    }

    public static String getCurrentApiHost() {
        return currentApiHost;
    }

    public static boolean isReleaseHostEnabled() {
        return releaseHostFlag;
    }
}
