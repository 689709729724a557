/*
 * Creates Retrofit builders preset with a Gson converter and an RxJava call adapter, and sets
 * request headers without throwing.
 */
package com.evsavel.toolkit.lib.network;

import android.text.TextUtils;

import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings(value = "unused")
public class RetrofitUtils {
    /**
     * 10 MiB, that is 10,485,760 bytes.
     */
    public static final int MAX_BODY_SIZE = 10 * 1024 * 1024;

    public static Retrofit.Builder newRetrofitBuilder() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    }

    public static void addHeader(Request.Builder builder,
                                 String key, String value) {
        // A null builder or an empty key or value is ignored. header replaces any existing value
        // for key, and an exception from OkHttp's header validation is printed, not thrown.
        if (builder == null || TextUtils.isEmpty(key)
                || TextUtils.isEmpty(value)) {
            return;
        }

        try {
            builder.header(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
