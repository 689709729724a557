/*
 * Lets JavaScript send analytics events through EventTraceAgent and exposes the device id as the
 * constant bideviceid. Both use the application context that the constructor stores statically.
 */
package com.evsavel.toolkit.traceevent;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class RNEventTraceModule extends ReactContextBaseJavaModule {

    private static Context sContext;
    private static final String BI_DEVICE = "bideviceid";
    public static Map<String, Object> constants;

    public RNEventTraceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sContext = reactContext.getApplicationContext();
    }

    @ReactMethod
    public void triggerTraceEvent(String eventName, ReadableMap map) {
        // A null map drops the event; otherwise the map is copied into a HashMap and passed to
        // track, which also drops events with an empty name or no config.
        if(map == null) return;
      final HashMap<String, Object> prop = map.toHashMap();
      Log.d(RNEventTraceModule.class.getSimpleName(),"prop: " + prop.toString());
      EventTraceAgent.track(sContext, eventName, prop);
    }

    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        // Export any constants to be used in your native module
        constants = new HashMap<>();
        // Computed when the bridge asks for constants, so it reflects the READ_PHONE_STATE grant
        // at that moment; without the grant the value is empty.
        constants.put(BI_DEVICE, Utils.getDeviceId(sContext));
        return constants;
    }

    @Override
    public String getName() {
        return "RNEventTraceModule";
    }

    @Override
    public boolean hasConstants() {
        return true;
    }
}
