/*
 * Holds serializable settings for an update download: the notification icon, the toast text shown
 * when downloading starts, the text shown while downloading, and an activity class. UpgradeClient
 * reads the icon and both messages when the user accepts an upgrade.
 */
package com.evsavel.toolkit.lib.update;

import java.io.Serializable;

public class Config implements Serializable {

    public static final String TAG = "Config";

    /**
     * Only set through activityClass() and read through getActivityClass().
     */
    private Class activityClass;

    /**
     * 应用图标id
     */
    private int smallIcon;

    /**
     * 开始下载提示
     */
    private String startDownloadMsg;

    /**
     * 下载过程中的提示
     */
    private String downloadingMsg;

    /**
     * Each fluent setter assigns one field and returns this instance, so a Config can be built in
     * one chained expression.
     */
    public Config smallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public Config startDownloadMsg(String startDownloadMsg) {
        this.startDownloadMsg = startDownloadMsg;
        return this;
    }

    public Config downloadingMsg(String downloadingMsg) {
        this.downloadingMsg = downloadingMsg;
        return this;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    public Config activityClass(Class activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public String getStartDownloadMsg() {
        return startDownloadMsg;
    }

    public String getDownloadingMsg() {
        return downloadingMsg;
    }

    public int getSmallIcon() {
        return smallIcon;
    }
}
