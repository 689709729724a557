/*
 * React Native module, exposed to JavaScript as RNToolkit, that forwards account and tag binding
 * to the XGPush push manager and reports the install channel from ToolKitUtils. Each bridge method
 * uses the application context held by the base module. Only the channel lookup returns anything,
 * and it answers through a promise.
 */
package com.evsavel.toolkit;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evsavel.toolkit.utils.ToolKitUtils;
import com.tencent.android.tpush.XGPushManager;

public class RNToolkitModule extends ReactContextBaseJavaModule {

    public static final String TAG = "RNToolkitModule";

    public RNToolkitModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNToolkit";
    }

    /**
     * 信鸽绑定账号
     */
    @ReactMethod
    public void bindXinGeAccount(String account) {
        Log.e(TAG, "bindXinGeAccount: " + account);
        XGPushManager.bindAccount(getReactApplicationContext(), account);
    }

    /**
     * 信鸽绑定标签
     */
    @ReactMethod
    public void bindXinGeTag(String tag) {
        // An empty or null tag returns before XGPushManager is reached, so no setTag call is made
        // for it.
        if (TextUtils.isEmpty(tag)) {
            Log.d(TAG, "bindXinGeTag: empty");
            return;
        }
        Log.d(TAG, "bindXinGeTag: " + tag);
        XGPushManager.setTag(getReactApplicationContext(), tag);
    }

    /**
     * 信鸽解绑账号
     */
    @ReactMethod
    public void unBindXinGeAccount(String account) {
        Log.e(TAG, "unbindXinGeAccount: " + account);
        XGPushManager.delAccount(getReactApplicationContext(), account);
    }

    /**
     * 获取安装包渠道号
     */
    @ReactMethod
    public void getApkInstallChannelName(Promise promise) {
        // A null promise is skipped, so the channel is looked up only when there is a caller to
        // resolve.
        if (null != promise) {
            promise.resolve(ToolKitUtils.getChannel());
        }
    }
}
