/*
 * Plain holder of settings for ToolKitUtils.init; the constructor sets only the debug flag and
 * version fields, so URLs, keys, IDs and releaseMode must be assigned directly before init.
 */
package com.evsavel.toolkit.utils;

public class SDKConfigs
{

    public boolean releaseMode;
    public boolean debugMode;
    public String releaseUrl;
    public String testUrl;
    public String channelMetaKey;
    public String buglyId;
    public String sensorsUrl;

    public String pushAccessId;
    public String pushAccessKey;

    public int versionCode;
    public String versionName;

    public SDKConfigs(boolean debugMode, int versionCode, String versionName)
    {
        this.debugMode = debugMode;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
