/*
 * Stand-in for React Native's native maps (the JS engine and bridge can't run here): a
 * Robolectric shadow that makes Arguments.createMap / createArray return the Java-only
 * implementations instead of WritableNativeMap / WritableNativeArray, which need React Native's
 * native library.
 */
package com.evsavel.host;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
