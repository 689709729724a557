/*
 * Describes an available upgrade for UpgradeClient: new version name, optional prompt, force flag
 * and APK download URL.
 */
package com.evsavel.toolkit.lib.update;

import java.io.Serializable;

public interface UpgradeInfoProvider extends Serializable{

    String TAG = "UpgradeInfoProvider";


    /**
     * 获取新的版本号
     */
    String getNewVersionName();

    /**
     * 获取提示信息
     */
    String getMsg();

    boolean isForceUpgrade();

    String getApkDownloadUrl();
}
