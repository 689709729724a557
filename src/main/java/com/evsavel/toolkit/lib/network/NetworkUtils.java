/*
 * Static network helpers: a default User-Agent computed once at class load, MIME-type guessing by
 * file name, and a connectivity check through ConnectivityManager. It also maps exceptions to one
 * of three fixed user-facing messages, which CodeDataMsgCallback shows as toasts.
 */
package com.evsavel.toolkit.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.ConnectException;
import java.net.FileNameMap;
import java.net.SocketTimeoutException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okhttp3.internal.Version;

@SuppressWarnings(value = "unused")
public class NetworkUtils {
    public static final String USER_AGENT_HEADER = "User-Agent";

    // 网络错误
    private static final String connectFailedMessage = "网络连接失败，请检查网络";
    // 访问数据失败
    private static final String accessFailedMessage = "访问数据失败，请检查网络";
    // 请求超时
    private static final String timeoutMessage = "请求超时";

    public static final String DEFAULT_USER_AGENT = defaultUserAgent();
    public static MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");
    public static MediaType TEXT_PLAIN_TYPE = MediaType.parse("text/plain; charset=UTF-8");

    public static String guessMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(fileName);
        // Names the platform map does not know, such as a file with no extension, fall back to
        // application/octet-stream.
        return contentTypeFor == null ? "application/octet-stream" : contentTypeFor;
    }

    /**
     * @see Version#userAgent()
     */
    public static String defaultUserAgent() {
        String agent = System.getProperty("http.agent");
        // Uses the http.agent system property when it is set, converted by
        // Util.toHumanReadableAscii. Otherwise it uses OkHttp's own Version.userAgent.
        return agent != null ? Util.toHumanReadableAscii(agent) : Version.userAgent();
    }

    /**
     * http是否连通
     *
     * @param context context
     * @return 是否连通
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = getNetworkInfo(context);
        // A network that is still connecting counts as available. No active network gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    public static NetworkInfo getNetworkInfo(Context context) {
        // context must be non-null. getActiveNetworkInfo requires the ACCESS_NETWORK_STATE
        // permission.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo();
    }

    /**
     * 获取错误码 有关异常信息给出相应提示
     */
    public static String getErrorMessage(Throwable throwable) {
        String errMsg = "";

        // Only ConnectException and SocketTimeoutException get specific messages. Every other
        // throwable, including null, maps to the access-failure message.
        if (throwable instanceof ConnectException) {
            errMsg = connectFailedMessage;
        } else if (throwable instanceof SocketTimeoutException) {
            errMsg = timeoutMessage;
        } else {
            errMsg = accessFailedMessage;
        }

        return errMsg;
    }
}
