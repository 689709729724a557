/*
 * Stand-in for the React Native host (the JS engine and bridge can't run here). It attaches a
 * ReactApplicationContext to a CatalystInstance made with java.lang.reflect.Proxy, and records
 * every call that native code makes on a JavaScript module (RCTDeviceEventEmitter.emit,
 * RCTEventEmitter.receiveEvent, ...) so that the example and the tests can read what JS would get.
 */
package com.evsavel.host;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ReactHost {

    /** One call from native code to a JavaScript module. */
    public static final class JsCall {
        public final String module;
        public final String method;
        public final Object[] args;

        JsCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public String toString() {
            return module + "." + method + Arrays.toString(args);
        }
    }

    public static final List<JsCall> jsCalls = Collections.synchronizedList(new ArrayList<JsCall>());

    private ReactHost() {
    }

    /**
     * A ReactApplicationContext for the application, attached to the stand-in instance and, when
     * an activity is given, resumed with it so getCurrentActivity() returns it.
     */
    public static ReactApplicationContext createContext(Context application, Activity activity) {
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.initializeWithInstance(proxy(CatalystInstance.class, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) {
                if (method.getName().equals("getReactQueueConfiguration")) {
                    return proxy(ReactQueueConfiguration.class, null);
                }
                if (method.getName().equals("getJSModule")) {
                    final Class<?> module = (Class<?>) args[args.length - 1];
                    return proxy(module, new InvocationHandler() {
                        @Override
                        public Object invoke(Object self, Method method, Object[] args) {
                            jsCalls.add(new JsCall(module.getSimpleName(), method.getName(), args));
                            return defaultValue(self, method, args);
                        }
                    });
                }
                return defaultValue(self, method, args);
            }
        }));
        if (activity != null) {
            context.onHostResume(activity);
        }
        return context;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        if (handler == null) {
            handler = new InvocationHandler() {
                @Override
                public Object invoke(Object self, Method method, Object[] args) {
                    return defaultValue(self, method, args);
                }
            };
        }
        return (T) Proxy.newProxyInstance(ReactHost.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object defaultValue(Object self, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return self == args[0];
            case "hashCode":
                return System.identityHashCode(self);
            case "toString":
                return "ReactHost stand-in " + method.getDeclaringClass().getSimpleName();
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        if (type.isPrimitive() && type != void.class) {
            return type == long.class ? (Object) 0L : type == double.class ? (Object) 0d
                    : type == float.class ? (Object) 0f : (Object) 0;
        }
        return null;
    }
}
