/*
 * Shows a hidden test menu on a phone shake that switches the API host between a release and a
 * test server. A PhoneShakeHelper reports shakes to shakeListener, which shows a "测试" dialog; its
 * single item opens an environment dialog that marks the current host, and picking a host wipes
 * storage, saves the new base URL and release flag, starts RestartAppService and kills the
 * process. registerShakeListener and unregisterShakeListener start and stop the helper's sensor
 * listening. The two dialog fields let a shake be ignored while either dialog is showing.
 */
package com.evsavel.toolkit.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.evsavel.toolkit.api.ApiHostManager;
import com.evsavel.toolkit.lib.service.RestartAppService;
import com.evsavel.toolkit.lib.util.DialogUtils;
import com.evsavel.toolkit.storage.StorageHelper;

/**
 * 用于切换测试环境
 */
public class SwitchEnvironmentHelper {
    private static final String TAG = SwitchEnvironmentHelper.class.getSimpleName();
    private PhoneShakeHelper shakeHelper;
    Context context;

    /**
     * Created on the first shake and shown again on later shakes.
     */
    AlertDialog shakeDialog;

    /**
     * Replaced by a newly built dialog each time the environment menu is opened.
     */
    private Dialog environmentDialog;


    public SwitchEnvironmentHelper(Context context) {
        this.context = context;
        // 摇一摇切换测试
        shakeHelper = new PhoneShakeHelper(context);
        // shakeListener is a field initializer, and those run before the constructor body, so it
        // is already non-null when passed here.
        shakeHelper.setHearShake(shakeListener);
    }

    PhoneShakeHelper.HearShakeListener shakeListener = new PhoneShakeHelper.HearShakeListener() {
        @Override
        public void onShake() {
            // A shake while either dialog is visible is ignored, so repeated shaking does not
            // stack dialogs.
            if (shakeDialog != null && shakeDialog.isShowing()) {
                return;
            }
            if (environmentDialog != null && environmentDialog.isShowing()) {
                return;
            }

            if (shakeDialog != null) {
                DialogUtils.showDialog(context, shakeDialog);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle("测试")
                        .setItems(new String[]{"选择环境"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the single "选择环境" item.
                                if (which == 0) {
                                    showEnvironmentDialog(context);
                                }
                            }
                        });

                shakeDialog = builder.create();

                DialogUtils.showDialog(context, shakeDialog);
            }
        }
    };

    public PhoneShakeHelper.HearShakeListener getShakeListener() {
        return shakeListener;
    }

    /**
     * 打开应用市场
     *
     * @param context     上下文
     * @param packageName 应用包名
     */
    public static void openMarketDetails(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Exception e) {
            Toast.makeText(context, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }


    private void showEnvironmentDialog(final Context context) {
        StringBuilder releaseName = new StringBuilder("正式");
        StringBuilder debugName = new StringBuilder("测试");

        // The active host gets a "(当前)" suffix so the menu shows which environment is in use.
        final boolean isReleaseHostEnabled = ApiHostManager.isReleaseHostEnabled();
        if (isReleaseHostEnabled) {
            releaseName.append("(当前)");
        } else {
            debugName.append("(当前)");
        }

        environmentDialog = new AlertDialog.Builder(context)
                .setTitle("选择环境")
                .setItems(new String[]{releaseName.toString(), debugName.toString()}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item indexes follow the label array above: 0 is the release host, 1 is
                        // the test host.
                        switch (which) {
                            case 0:
                                // 正式服务器
                                switchEnvironment(context, true);
                                break;
                            case 1:
                                // 测试服务器
                                switchEnvironment(context, false);
                                break;
                            default:
                                break;
                        }
                    }
                }).create();

        // Shown with the helper's own context field, which is the same context the menu passes in
        // as the parameter.
        DialogUtils.showDialog(this.context, environmentDialog);
    }


    private void switchEnvironment(Context context, boolean isRelease) {
        // 清除所有缓存
        StorageHelper.clearAll();

        // 切换环境
        String url = isRelease ? ApiHostManager.releaseHostUrl : ApiHostManager.debugHostUrl;
        // Storage is cleared first so the new base URL and release flag written here survive; with
        // the order reversed the wipe would erase them.
        StorageHelper.putString(ApiHostManager.API_BASE_URL_KEY, url);
        StorageHelper.putBoolean(ApiHostManager.IS_RELEASE_HOST_KEY, isRelease);

        // 重启应用
        RestartAppService.start(context);
        // The restart service is started before the process is killed so it can bring the app
        // back; System.exit(1) runs only if killProcess has not already ended the process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    public void registerShakeListener() {
        shakeHelper.registerSensorListener();
    }

    public void unregisterShakeListener() {
        shakeHelper.unRegisterSensorListener();
    }


    /**
     * Writes the same API_BASE_URL_KEY that switchEnvironment uses.
     */
    public static void setApiBaseUrl(String apiBaseUrl) {
        // Unlike switchEnvironment, this leaves the release flag and all other stored data
        // untouched and does not restart the process.
        StorageHelper.putString(ApiHostManager.API_BASE_URL_KEY, apiBaseUrl);
    }
}
