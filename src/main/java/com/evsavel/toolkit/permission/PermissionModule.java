/*
 * Exposes a React Native method that opens this app's system settings page for the activity in
 * front. When no activity is attached, the call does nothing.
 */
package com.evsavel.toolkit.permission;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evsavel.toolkit.utils.AppInfoHelper;

public class PermissionModule extends ReactContextBaseJavaModule {

    public static final String TAG = "PermissionModule";

    public PermissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void openAppPermission() {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            AppInfoHelper.openAppSettings(activity, 0);
        }
    }

    /**
     * TAG also serves as the module name that JavaScript uses to look this module up.
     */
    @Override
    public String getName() {
        return TAG;
    }
}
