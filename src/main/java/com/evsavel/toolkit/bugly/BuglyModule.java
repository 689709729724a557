/*
 * Lets JavaScript report caught errors to Bugly's CrashReport as exceptions.
 */
package com.evsavel.toolkit.bugly;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public BuglyModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void reportRNError(String errorName, String errorMessage) {
        // Only errorMessage becomes the Throwable's message. An empty or null message sends
        // nothing, and a failure inside the report is caught and printed.
        try {
            if (!TextUtils.isEmpty(errorMessage)) {
                CrashReport.postCatchedException(new Throwable(errorMessage));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // The JavaScript name comes from the class name, so renaming the class changes the name
        // that scripts use.
        return BuglyModule.class.getSimpleName();
    }
}
