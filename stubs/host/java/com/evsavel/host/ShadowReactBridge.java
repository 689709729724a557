/*
 * Stand-in for React Native's bridge start-up (the JS engine and bridge can't run here): a
 * Robolectric shadow that makes ReactBridge.staticInit load no native library.
 */
package com.evsavel.host;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactBridge.class)
public class ShadowReactBridge {

    @Implementation
    protected static void staticInit() {
    }
}
