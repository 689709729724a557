package com.evsavel;

import android.app.Activity;
import android.app.Application;

import com.evsavel.host.ReactHost;
import com.evsavel.toolkit.RNToolkitPackage;
import com.evsavel.ui.UIReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages' modules on a ReactApplicationContext attached to the host stand-in, as an app's
 * package list creates them, with a resumed activity.
 */
public class Host {

    public final Application application = RuntimeEnvironment.getApplication();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ReactApplicationContext context = ReactHost.createContext(application, activity);
    public final List<NativeModule> modules = new ArrayList<>();
    public final List<ViewManager> viewManagers = new ArrayList<>();

    public Host() {
        ReactHost.jsCalls.clear();
        modules.addAll(new RNToolkitPackage().createNativeModules(context));
        modules.addAll(new UIReactPackage().createNativeModules(context));
        viewManagers.addAll(new RNToolkitPackage().createViewManagers(context));
        viewManagers.addAll(new UIReactPackage().createViewManagers(context));
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        for (ViewManager manager : viewManagers) {
            if (manager.getName().equals(name)) {
                return (T) manager;
            }
        }
        throw new AssertionError("no module " + name);
    }

    /** A promise that keeps what it was resolved or rejected with. */
    public static class Result {
        public Object value;
        public Object error;
        public final Promise promise = new PromiseImpl(args -> value = args[0], args -> error = args);
    }
}
