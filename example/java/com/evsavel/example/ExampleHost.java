/*
 * Runs as a single Robolectric test that drives the toolkit and UI packages without JavaScript.
 * run() grants permissions and a Wi-Fi network, builds a React context on a set-up Activity,
 * collects the packages' modules and view managers, prints each module's constants, then reads a
 * calls file line by line. Each line is either a module method call, matched by module name and
 * @ReactMethod, or a "view" line that creates a view and applies properties. After every line
 * settle() drains the main looper and waits for new JavaScript events, and report() prints the
 * events, toasts, dialogs, started activities and services that appeared since.
 */
package com.evsavel.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavel.host.ReactHost;
import com.evsavel.toolkit.R;
import com.evsavel.toolkit.RNToolkitPackage;
import com.evsavel.ui.UIReactPackage;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Plays the React Native host: creates the packages' modules and view managers as an app's
 * package list does, then runs the calls in the file named by -Dcalls and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleHost {

    /**
     * Filled once in run(), in package order; view() uses the first manager whose name matches,
     * and call() searches every module with the matching name.
     */
    private final List<NativeModule> modules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();
    /**
     * Set in run() before any line is read; view() wraps it in a ThemedReactContext with its
     * current activity.
     */
    private ReactApplicationContext context;
    /**
     * report() keeps the last toast and dialog it saw, and whether that dialog was showing, so it
     * prints each only once and can notice a dismissal between two lines.
     */
    private Toast lastToast;
    private Dialog lastDialog;
    private boolean lastDialogShowing;

    @Test
    public void run() throws Exception {
        install();
        // setup() takes the Activity through create, start and resume, so the context has a live
        // current activity for dialogs and views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = ReactHost.createContext(RuntimeEnvironment.getApplication(), activity);
        modules.addAll(new RNToolkitPackage().createNativeModules(context));
        modules.addAll(new UIReactPackage().createNativeModules(context));
        viewManagers.addAll(new RNToolkitPackage().createViewManagers(context));
        viewManagers.addAll(new UIReactPackage().createViewManagers(context));
        for (NativeModule module : modules) {
            // The cast needs every module to extend BaseJavaModule; a module that did not would
            // throw ClassCastException here.
            Map<String, Object> constants = ((BaseJavaModule) module).getConstants();
            if (constants != null) {
                print(module.getName() + " constants " + constants);
            }
        }
        // Work started while the modules were built is drained first, and report(0) prints every
        // event recorded so far, since it reads the call list from index 0.
        settle();
        report(0);

        // The path comes from -Dcalls, defaulting to example/calls.txt relative to the working
        // directory; blank lines and lines starting with # are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("");
            print("> " + line);
            // The event count before the line lets report() print only the events this line
            // produced.
            int before = ReactHost.jsCalls.size();
            try {
                if (line.startsWith("view ")) {
                    // For a line such as view WheelCurvedPicker "selectedIndex" 1, substring(5)
                    // drops the "view " prefix and passes the rest.
                    view(line.substring(5));
                } else {
                    call(line);
                }
            } catch (InvocationTargetException | RuntimeException | LinkageError e) {
                // Reflection wraps a method's exception in InvocationTargetException; the loop
                // walks to the innermost cause so the printed line shows the root error, and the
                // run goes on to the next line.
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                print("  thrown " + cause);
            }
            settle();
            report(before);
        }
    }

    /** What an install and the device give the app: the manifest's normal permissions, a Wi-Fi network. */
    private static void install() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        // Robolectric's active network is given Wi-Fi transport and the internet capability, so
        // code that checks capabilities sees a connected Wi-Fi network.
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
    }

    /**
     * Parses "Module.method arg arg ..." with JSON arguments: for Mod.show "hi" 2, name is "Mod",
     * methodName is "show" and values are "hi" and 2.
     */
    private void call(String line) throws Exception {
        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        List<Object> values = parse(space < 0 ? "" : line.substring(space + 1));
        String name = target.substring(0, target.indexOf('.'));
        String methodName = target.substring(target.indexOf('.') + 1);
        // Only aliPay gets the clock advance and the wait below; other methods rely on settle()
        // alone.
        boolean answersFromWorker = methodName.equals("aliPay");
        if (answersFromWorker) {
            // The payment SDK refuses a second request within a few seconds of the clock.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        }
        for (NativeModule module : modules) {
            if (!module.getName().equals(name)) {
                continue;
            }
            // getMethods() lists public methods, inherited ones included; the first with the name
            // and @ReactMethod is invoked, so overloads are not told apart by their arguments.
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                    int before = ReactHost.jsCalls.size();
                    Object result = method.invoke(module, arguments(method.getParameterTypes(), values.iterator()));
                    // aliPay answers on its own thread: wait for its event.
                    for (int i = 0; answersFromWorker && i < 150 && ReactHost.jsCalls.size() == before; i++) {
                        Thread.sleep(100);
                    }
                    // Void methods print nothing here; their answers come through callbacks,
                    // promises or events.
                    if (method.getReturnType() != void.class) {
                        print("  returned " + result);
                    }
                    return;
                }
            }
        }
        // Reached when no module has the name, or none of those modules has an annotated method of
        // that name; run() catches this RuntimeException and prints it.
        throw new IllegalArgumentException("no @ReactMethod " + target);
    }

    /**
     * rest is "<manager name> <key> <value> <key> <value> ..."; a trailing key with no value is
     * ignored by the i + 1 check.
     */
    private void view(String rest) throws Exception {
        int space = rest.indexOf(' ');
        String name = rest.substring(0, space);
        List<Object> values = parse(rest.substring(space + 1));
        for (ViewManager manager : viewManagers) {
            if (manager.getName().equals(name)) {
                View view = manager.createView(new ThemedReactContext(context, context.getCurrentActivity()), null);
                // React Native's UI manager gives each view its size.
                view.layout(0, 0, 120, 120);
                for (int i = 0; i + 1 < values.size(); i += 2) {
                    // Each pair goes through its own updateProperties call, in line order, which
                    // matters for a prop that depends on an earlier one, such as an index into
                    // data set before it.
                    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(values.get(i), values.get(i + 1))));
                }
                settle();
                describe(view);
                return;
            }
        }
        throw new IllegalArgumentException("no view manager " + name);
    }

    /**
     * Prints details only for ImageView and NumberPicker; any other view type prints nothing.
     */
    private void describe(View view) throws InterruptedException {
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            // Glide loads on its own threads.
            for (int i = 0; i < 30 && image.getDrawable() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            print("  view " + view.getClass().getSimpleName() + " scaleType=" + image.getScaleType()
                    + " drawable=" + image.getDrawable());
        } else if (view instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) view;
            print("  view " + view.getClass().getSimpleName() + " items=" + Arrays.toString(picker.getDisplayedValues())
                    + " value=" + picker.getValue());
        }
    }

    /**
     * Callback and Promise parameters get lambdas that print what they receive; every other
     * parameter takes the next parsed value, or null once values run out, and extra values are
     * ignored.
     */
    private Object[] arguments(Class<?>[] types, Iterator<Object> values) {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                args[i] = (Callback) result -> print("  callback " + Arrays.toString(result));
            } else if (types[i] == Promise.class) {
                args[i] = new PromiseImpl(result -> print("  promise resolved " + Arrays.toString(result)),
                        error -> print("  promise rejected " + Arrays.toString(error)));
            } else {
                Object value = values.hasNext() ? values.next() : null;
                if (value instanceof Number) {
                    Number number = (Number) value;
                    // Numbers are narrowed to the parameter type: 2.7 for an int parameter becomes
                    // 2 through intValue(), while any parameter type other than int, long or
                    // float, Object included, receives a Double.
                    value = types[i] == int.class || types[i] == Integer.class ? (Object) number.intValue()
                            : types[i] == long.class || types[i] == Long.class ? (Object) number.longValue()
                            : types[i] == float.class || types[i] == Float.class ? (Object) number.floatValue()
                            : (Object) number.doubleValue();
                }
                args[i] = value;
            }
        }
        return args;
    }

    /** JSON values separated by spaces, as React Native hands them to Java. */
    private static List<Object> parse(String text) throws Exception {
        List<Object> values = new ArrayList<>();
        JSONTokener tokener = new JSONTokener(text);
        // nextClean() skips whitespace and returns 0 at the end of the text; back() un-reads that
        // character so nextValue() starts on it. The text 1 "a" {"k":true} gives three values: a
        // number, a String and a JavaOnlyMap.
        while (tokener.nextClean() != 0) {
            tokener.back();
            values.add(toReact(tokener.nextValue()));
        }
        return values;
    }

    /**
     * Recursively turns org.json trees into React's Java-only maps and arrays; JSONObject.NULL
     * becomes Java null and other leaves pass unchanged.
     */
    private static Object toReact(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            List<Object> keysAndValues = new ArrayList<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                keysAndValues.add(key);
                keysAndValues.add(toReact(object.get(key)));
            }
            // JavaOnlyMap.of takes alternating key and value arguments, hence the flat list.
            return JavaOnlyMap.of(keysAndValues.toArray());
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(toReact(array.get(i)));
            }
            return JavaOnlyArray.from(items);
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Runs the main looper and waits for work on other threads to answer. */
    private void settle() throws InterruptedException {
        // seen starts at -1 so the loop runs at least once; it stops when a round adds no new JS
        // call, or after 30 rounds, about 3 seconds.
        int seen = -1;
        for (int i = 0; i < 30 && seen != ReactHost.jsCalls.size(); i++) {
            seen = ReactHost.jsCalls.size();
            // Idling before and after the sleep runs tasks already posted to the main thread, then
            // those that worker threads posted back during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void report(int before) throws Exception {
        // jsCalls is locked while its tail is read because worker threads record calls too;
        // subList is a view of the list, so it is used only inside the lock.
        synchronized (ReactHost.jsCalls) {
            for (ReactHost.JsCall call : ReactHost.jsCalls.subList(before, ReactHost.jsCalls.size())) {
                print("  event " + call);
            }
        }
        // ShadowToast returns only the latest toast, so two toasts from one line print just the
        // second.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            print("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog) {
            // Alert dialogs print their title and message, plus their items when they have a list
            // view; other dialogs are told apart by the tv_loding text view, printed as loading
            // with its text, or as full-screen when it is absent.
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                print("  dialog \"" + shadowOf(alert).getTitle() + "\" message=\"" + shadowOf(alert).getMessage()
                        + (alert.getListView() != null ? "\" items=" + Arrays.toString(shadowOf(alert).getItems()) : "\""));
            } else {
                TextView loading = dialog.findViewById(R.id.tv_loding);
                print("  dialog " + (loading != null ? "loading \"" + loading.getText() + "\"" : "full-screen")
                        + " showing=" + dialog.isShowing());
            }
        } else if (dialog != null && lastDialogShowing && !dialog.isShowing()) {
            print("  dialog dismissed");
        }
        lastDialog = dialog;
        lastDialogShowing = dialog != null && dialog.isShowing();
        Intent intent;
        // getNextStartedActivity removes each intent as it is read, so each started activity
        // prints once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            print("  started activity " + intent);
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            print("  started service " + intent + " extras=" + intent.getExtras());
            // Each started service runs right away, before the next queued service is read.
            runService(intent);
        }
    }

    /** Runs a started service as Android does, then prints the activity it started and the files it saved. */
    private void runService(Intent intent) throws Exception {
        // Snapshots the download folder, builds the service from the intent's component class
        // name, and delivers one start command with startId 1.
        Application application = RuntimeEnvironment.getApplication();
        File downloads = new File(application.getFilesDir(), "download");
        Map<String, String> before = files(downloads);
        @SuppressWarnings("unchecked")
        ServiceController<? extends Service> controller = Robolectric.buildService(
                (Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent);
        controller.create().startCommand(0, 1);
        // Waits up to 600 rounds of 100 ms, about a minute, for the service to stop itself, which
        // an IntentService does after its queued intents are handled.
        for (int i = 0; i < 600 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.destroy();
        // Only the first activity the service started is read here; its data URI shows which file
        // the installer would open.
        Intent started = shadowOf(application).getNextStartedActivity();
        print(started == null ? "  no installer opened" : "  started activity " + started + " uri=" + started.getData());
        for (Map.Entry<String, String> file : files(downloads).entrySet()) {
            // A file counts as saved when its name is new or its time and size differ from the
            // snapshot.
            if (!file.getValue().equals(before.get(file.getKey()))) {
                print("  saved file " + file.getKey() + " (" + new File(downloads, file.getKey()).length() + " bytes)");
            }
        }
    }

    /** Each file's name, with its time and size to tell a new download apart. */
    private static Map<String, String> files(File dir) {
        // A missing folder makes listFiles return null, which gives an empty map.
        Map<String, String> files = new HashMap<>();
        File[] list = dir.listFiles();
        for (File file : list == null ? new File[0] : list) {
            files.put(file.getName(), file.lastModified() + " " + file.length());
        }
        return files;
    }

    private static void print(String text) {
        System.out.println(text);
    }
}
