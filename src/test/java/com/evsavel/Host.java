/*
 * Builds the shared fixture for the Robolectric tests: one application, a resumed activity, a
 * React context, and every native module and view manager the two packages create on that context,
 * found by name through module(). Static helpers poll the main looper for asynchronous results,
 * fake the app's APK, run a loopback HTTP server and capture what a React promise settles with.
 */
package com.evsavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.evsavel.host.ReactHost;
import com.evsavel.toolkit.RNToolkitPackage;
import com.evsavel.toolkit.storage.StorageHelper;
import com.evsavel.ui.UIReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The packages' modules on a ReactApplicationContext attached to the host stand-in, as an app's
 * package list creates them, with a resumed activity.
 */
public class Host {

    /**
     * Robolectric's application for the current test; the activity, the context and the APK path
     * set by apkWith all hang off it.
     */
    public final Application application = RuntimeEnvironment.getApplication();
    /**
     * setup() drives the activity through create, start and resume, so code that needs a
     * foreground activity finds one.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every module and view manager in the constructor is created on this one context.
     */
    public final ReactApplicationContext context = ReactHost.createContext(application, activity);
    /**
     * Filled once in the constructor and searched in order by module(), before viewManagers.
     */
    public final List<NativeModule> modules = new ArrayList<>();
    public final List<ViewManager> viewManagers = new ArrayList<>();

    public Host() {
        // The recorded JS calls are static and outlive a test, so they are cleared here; events()
        // in the social test reads this list and would otherwise see an earlier test's emits.
        ReactHost.jsCalls.clear();
        // The storage singleton outlives a test's application: start each test on its own.
        ReflectionHelpers.setStaticField(StorageHelper.class, "instance", null);
        // Cleared together with instance, so neither static survives from a previous test.
        ReflectionHelpers.setStaticField(StorageHelper.class, "prefs", null);
        // Each package is constructed anew for its modules and again for its view managers; the
        // order of these four calls is the order module() searches.
        modules.addAll(new RNToolkitPackage().createNativeModules(context));
        modules.addAll(new UIReactPackage().createNativeModules(context));
        viewManagers.addAll(new RNToolkitPackage().createViewManagers(context));
        viewManagers.addAll(new UIReactPackage().createViewManagers(context));
    }

    /**
     * Matches getName() across modules first and view managers second and returns the first hit,
     * so a duplicate name resolves to the earlier entry. The cast is unchecked: asking for the
     * wrong type fails with ClassCastException where the caller assigns the result, not here.
     */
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
        // An unknown name fails the test at once rather than returning null.
        throw new AssertionError("no module " + name);
    }

    /** Runs the main looper until the condition holds, giving other threads up to 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of idling plus a 50 ms sleep make the 10 s budget; a condition already true
        // runs no round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs whatever other threads posted to the main looper during the last
        // sleep, before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Makes this app's APK a file holding one entry (null: an APK that can't be read). */
    public void apkWith(String entry) throws IOException {
        // The same cache-dir path on every call, so each call replaces the previous APK.
        File apk = new File(application.getCacheDir(), "app.apk");
        // Deleted first so that, for a null entry, no file is left at the path and reading it
        // fails.
        apk.delete();
        if (entry != null) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                // The entry is written empty: only its name is in the archive.
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        // Pointing sourceDir at the file makes code that opens the app's own APK read this
        // archive.
        application.getApplicationInfo().sourceDir = apk.getPath();
    }

    /** A server on this machine, answering every path with the handler. */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every request path, so one handler sees them all and branches
        // on the path itself.
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        // -1 tells the server there is no body, while 0 would mean a chunked body of unknown
        // length; a 5-byte body sends Content-Length 5.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        // Closing ends the exchange; without it the client would keep waiting for the rest of the
        // response.
        exchange.close();
    }

    /** A promise that keeps what it was resolved or rejected with. */
    public static class Result {
        /**
         * Set only by resolve; a rejection leaves it false and fills error instead.
         */
        public boolean resolved;
        public Object value;
        public Object error;
        /**
         * Resolve keeps only its first argument in value, while reject keeps its whole argument
         * array in error.
         */
        public final Promise promise = new PromiseImpl(args -> {
            resolved = true;
            value = args[0];
        }, args -> error = args);
    }
}
