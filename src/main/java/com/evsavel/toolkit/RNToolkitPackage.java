/*
 * Registers the toolkit's native modules with React Native. createNativeModules builds one
 * instance of each module, all sharing the same application context, while the view manager and
 * JavaScript module lists stay empty. Exposing a new module to the bridge means adding it to this
 * list, and each module's getName decides the name JavaScript sees.
 */
package com.evsavel.toolkit;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.evsavel.social.RNSocialManagerModule;
import com.evsavel.toolkit.aes.RNAESModule;
import com.evsavel.toolkit.api.RNApiHostManager;
import com.evsavel.toolkit.bugly.BuglyModule;
import com.evsavel.toolkit.codepush.CodePushModule;
import com.evsavel.toolkit.download.RNDownloadModule;
import com.evsavel.toolkit.permission.PermissionModule;
import com.evsavel.toolkit.storage.RNStorageModule;
import com.evsavel.toolkit.traceevent.RNEventTraceModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNToolkitPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        // Ten modules are built fresh on each call from the same context. RNAESModule's
        // constructor also sets a static context, so building the list again replaces that
        // context.
        return Arrays.<NativeModule>asList(
                new RNToolkitModule(reactContext),
                new RNStorageModule(reactContext),
                new RNApiHostManager(reactContext),
                new RNAESModule(reactContext),
                new RNEventTraceModule(reactContext),
                new RNDownloadModule(reactContext),
                new CodePushModule(reactContext),
                new BuglyModule(reactContext),
                new PermissionModule(reactContext),
                new RNSocialManagerModule(reactContext)

        );
    }

    public List<Class<? extends JavaScriptModule>> getJavaScriptModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native UI components are provided, so the list is empty.
        return Collections.emptyList();
    }
}
