/*
 * Exposes AES encryption and decryption to JavaScript as synchronous calls that pass the string
 * and a stored application context to AesHelper.
 */
package com.evsavel.toolkit.aes;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evsavel.toolkit.lib.encrypt.AesHelper;

/**
 * AES加密解密模块
 */
public class RNAESModule extends ReactContextBaseJavaModule {

    /**
     * Because the field is static, every instance shares it, and each constructor call overwrites
     * it with the latest application context.
     */
    private static Context sContext;

    public RNAESModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sContext = reactContext.getApplicationContext();
    }

    @Override
    public String getName() {
        return "RNAESModule";
    }


    /**
     * A blocking synchronous method returns its result directly to the JavaScript caller, so the
     * encryption holds that caller's thread until it finishes.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String encrypt(String str) {

        return AesHelper.encrypt(sContext, str);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String decrypt(String str) {

        return AesHelper.decrypt(sContext, str);
    }


}
