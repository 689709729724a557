/*
 * Bridges JavaScript calls to the shared preferences store in StorageHelper. Building the module
 * sets up the StorageHelper singleton in private mode from the React context. The static setters
 * and getters then forward to StorageHelper's static methods, guarded by the reference kept here.
 * Getters answer through a Promise, with a fixed default when a key is absent.
 */
package com.evsavel.toolkit.storage;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNStorageModule extends ReactContextBaseJavaModule {

    /**
     * Assigned by the constructor; until a module instance exists, every bridged method returns at
     * once.
     */
    private static StorageHelper sStorageHelper = null;

    public RNStorageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sStorageHelper = StorageHelper.getInstance(reactContext, Context.MODE_PRIVATE);
    }

    @Override
    public String getName() {
        return "RNStorageModule";
    }

    /**
     * Arguments arrive value first and key second, the reverse of StorageHelper's order.
     */
    @ReactMethod
    public static void setStringForKey(String value, String key) {
        if(sStorageHelper == null) return;
        StorageHelper.putString(key, value);
    }

    /**
     * Long, Float and Boolean are unboxed on the way to StorageHelper, so a null value throws
     * NullPointerException.
     */
    @ReactMethod
    public static void setLongForKey(Long value, String key) {
        if(sStorageHelper == null) return;
        StorageHelper.putLong(key, value);
    }

    @ReactMethod
    public static void setDoubleForKey(Float value, String key) {
        if(sStorageHelper == null) return;
        StorageHelper.putFloat(key, value);
    }

    @ReactMethod
    public static void setBoolForKey(Boolean value, String key) {
        if(sStorageHelper == null) return;
        StorageHelper.putBoolean(key, value);
    }

    @ReactMethod
    public static void stringForKey(String key, Promise promise) {
        if(sStorageHelper == null) return;
        // An absent or empty key resolves to an empty string; longForKey and boolForKey likewise
        // resolve 0 and false.
        String value = StorageHelper.getString(key, "");
        promise.resolve(value);
    }

    @ReactMethod
    public static void longForKey(String key, Promise promise) {
        if(sStorageHelper == null) return;
        long value = StorageHelper.getLong(key, 0);
        promise.resolve(value);
    }

    @ReactMethod
    public static void doubleForKey(String key, Promise promise) {
        if(sStorageHelper == null) return;
        Float value = StorageHelper.getFloat(key, 0.0f);
        promise.resolve(value);
    }

    @ReactMethod
    public static void boolForKey(String key, Promise promise) {
        if(sStorageHelper == null) return;
        boolean value = StorageHelper.getBoolean(key, false);
        promise.resolve(value);
    }

    @ReactMethod
    public static void removeItemForKey(String key) {
        if(sStorageHelper == null) return;
        StorageHelper.remove(key);
    }
}
