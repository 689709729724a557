/*
 * Exports the API host state held by ApiHostManager to JavaScript as module constants.
 */
package com.evsavel.toolkit.api;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

public class RNApiHostManager extends ReactContextBaseJavaModule {

    public RNApiHostManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNApiHostManager";
    }

    @Override
    public Map<String, Object> getConstants() {
        // The values are copied when the constants are built, so ApiHostManager.initApiHost must
        // run first or JavaScript sees an empty host and false.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(ApiHostManager.API_BASE_URL_KEY, ApiHostManager.getCurrentApiHost());
        constants.put(ApiHostManager.IS_RELEASE_HOST_KEY, ApiHostManager.isReleaseHostEnabled());
        Log.e("test", "======== ApiHostManager.getCurrentApiHost()="+ApiHostManager.getCurrentApiHost());
        return constants;
    }
}
