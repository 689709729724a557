/*
 * Sets up the example app's native side before any module runs. onCreate builds an SDK
 * configuration and social-platform keys from example.* system properties, each with a built-in
 * default, and hands them to the toolkit's init call. The React Native host lists the toolkit and
 * UI packages but has developer support off and refuses to build an instance manager, so only its
 * package list is of use to a caller.
 */
package com.evsavel.example;

import android.app.Application;

import com.evsavel.social.utils.SocialUtils;
import com.evsavel.toolkit.RNToolkitPackage;
import com.evsavel.toolkit.utils.SDKConfigs;
import com.evsavel.toolkit.utils.ToolKitUtils;
import com.evsavel.ui.UIReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The example app: its native side set up as a React Native app does it. Every value comes from a
 * -Dexample.* setting.
 */
public class ExampleApplication extends Application implements ReactApplication {

    /**
     * getReactInstanceManager throws, so a caller cannot get a running React instance from this
     * host and must build its own context, as ExampleHost does with ReactHost.createContext.
     */
    private final ReactNativeHost host = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new RNToolkitPackage(), new UIReactPackage());
        }

        @Override
        public ReactInstanceManager getReactInstanceManager() {
            throw new UnsupportedOperationException("no JavaScript engine runs in this example");
        }
    };

    /**
     * Reads the system property example.<name>; for name "channel" with no -Dexample.channel
     * given, it returns "official".
     */
    static String setting(String name, String defaultValue) {
        return System.getProperty("example." + name, defaultValue);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Boolean.parseBoolean gives false for anything but a case-insensitive "true", so
        // -Dexample.debugMode=yes turns debug off. The other two constructor arguments are fixed
        // here, not read from settings.
        SDKConfigs configs = new SDKConfigs(Boolean.parseBoolean(setting("debugMode", "true")), 231, "2.3");
        configs.releaseMode = Boolean.parseBoolean(setting("releaseMode", "true"));
        configs.releaseUrl = setting("releaseUrl", "https://api.example.com/");
        configs.testUrl = setting("testUrl", "https://test-api.example.com/");
        configs.channelMetaKey = setting("channel", "official");
        configs.sensorsUrl = setting("sensorsUrl", "http://127.0.0.1:8106/sa?project=default");
        configs.buglyId = setting("buglyId", "example-bugly-id");
        configs.pushAccessId = setting("pushAccessId", "2100000001");
        configs.pushAccessKey = setting("pushAccessKey", "EXAMPLEACCESSKEY");
        // init receives the same configs object after every field is set, so it sees all
        // overrides.
        ToolKitUtils.init(this, configs);
        SocialUtils.configPlatform(SocialUtils.PLATFORM_WEIXIN, setting("wechatAppId", "wx00example00000"),
                setting("wechatSecret", "example-secret"), null);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return host;
    }
}
