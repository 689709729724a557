/*
 * Decides whether to offer an app upgrade and acts on the user's answer. The Builder takes an
 * Activity as context and reads its current version name. checkUpgrade compares that version with
 * the provider's new version; when the new one is higher, it shows the dialog if the upgrade is
 * forced or VersionUtils says a reminder is due. The listener can intercept before the dialog
 * appears. Otherwise the dialog either starts FileDownloadService or records a reminder, then
 * notifies the listener.
 */
package com.evsavel.toolkit.lib.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.evsavel.toolkit.lib.helper.AppInfoHelper;
import com.evsavel.toolkit.lib.util.ToastUtils;
import com.evsavel.toolkit.lib.util.VersionUtils;

/**
 * 版本升级
 */
public class UpgradeClient {

    /**
     * Three days in milliseconds: 1000*60*60*24 = 86,400,000 per day fits in an int, is cast to
     * long, then times 3 gives 259,200,000.
     */
    public static final long DEFAULT_INTERVAL_MILLIS = (long) (1000 * 60 * 60 * 24) * 3;

    protected Context context;

    protected Listener listener;

    /**
     * The constructor overwrites this with the builder's value, which is also "1.0.0" unless
     * activity() was called.
     */
    protected String versionName = "1.0.0";

    /**
     * Not set by the Builder, so setRemindInterval must be called before checkUpgrade for a
     * non-default interval to take effect.
     */
    private long remindInterval = DEFAULT_INTERVAL_MILLIS;

    public UpgradeClient(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.versionName = builder.versionName;
    }

    public void setRemindInterval(long serviceRemindInterval) {
        this.remindInterval = serviceRemindInterval;
    }

    /**
     * 检测升级
     *
     * @param info 升级信息实体类
     */
    public void checkUpgrade(final UpgradeInfoProvider info, final Config config) {

        // Returns silently if the client was built without activity() or listener(), or if the
        // provider gives no download URL or new version name.
        if (context == null ||
                listener == null ||
                info == null ||
                TextUtils.isEmpty(info.getApkDownloadUrl()) ||
                TextUtils.isEmpty(info.getNewVersionName()))
            return;

        final String newVersionName = info.getNewVersionName();

        // Only a positive result moves on to the reminder check; zero or negative ends without a
        // dialog.
        final int checkResult = VersionUtils.compareVersion(newVersionName, versionName);

        final boolean forceUpgrade = info.isForceUpgrade();

        boolean isNeedUpgrade = false;

        //使用默认的提醒策略
        if (checkResult > 0) {
            // A forced upgrade is offered on every check; otherwise VersionUtils.isRemindDue
            // decides from the version name and remindInterval.
            isNeedUpgrade = forceUpgrade || VersionUtils.isRemindDue(context, newVersionName, remindInterval);
        }

        if (isNeedUpgrade) {

            // A true return means the listener handles the upgrade itself, so the dialog is
            // skipped.
            if (listener.interceptUpgrade(info, config))
                return;
            showUpgradeDialog(info, config);
        }
    }

    /**
     * 显示升级对话框
     */
    protected void showUpgradeDialog(final UpgradeInfoProvider provider, final Config config) {

        //显示对话框
        String msg = provider.getMsg();

        // Without a provider message, a built-in prompt naming the new version is used.
        if (TextUtils.isEmpty(provider.getMsg())) {
            msg = "发现新版本：" + provider.getNewVersionName() + "，是否更新?";
        }

        // The dialog is not cancelable, so only the two buttons close it, and each button notifies
        // the listener.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(config.getStartDownloadMsg())) {
                            ToastUtils.showToast(context, config.getStartDownloadMsg());
                        }
                        // The caller's Config is mapped onto FileDownloadService's own nested
                        // Config; only the icon and downloading message carry over.
                        FileDownloadService.start(context, new FileDownloadService.Config()
                                .smallIcon(config.getSmallIcon())
                                .downloadingMessage(config.getDownloadingMsg())
                                , provider.getApkDownloadUrl());

                        listener.onUpgradeAccepted(provider);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Forced upgrades record no reminder; they are shown on every check
                        // whatever is recorded.
                        if (!provider.isForceUpgrade())
                            VersionUtils.recordRemind(context, provider.getNewVersionName());

                        listener.onUpgradeDeclined(provider);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * {@link #checkUpgrade(UpgradeInfoProvider, Config)} 使用的监听器
     */
    public static interface Listener {

        /**
         * 拦截升级
         */
        boolean interceptUpgrade(UpgradeInfoProvider info, Config config);

        void onUpgradeAccepted(UpgradeInfoProvider info);

        void onUpgradeDeclined(UpgradeInfoProvider info);
    }

    public static class Builder {

        protected Context context;

        protected Listener listener;

        protected String versionName = "1.0.0";

        /**
         * Sets both the context and the version compared against; build() without this leaves
         * context null and checkUpgrade does nothing.
         */
        public Builder activity(Activity activity) {
            this.versionName = AppInfoHelper.getVersionName(activity);

            this.context = activity;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public UpgradeClient build() {
            return new UpgradeClient(this);
        }
    }
}
