/*
 * Moves cookies between OkHttp Cookie objects and the WebView CookieManager. It reads the cookie
 * string stored for a URL's host and parses it back into Cookies, writes cookie lists or single
 * name=value pairs, and merges lists by name. It also filters out names or values with characters
 * outside fixed ASCII ranges, and syncs or clears the store. All access to the manager goes
 * through getCookieManager, which returns null if getting the instance throws. Callers then do
 * nothing or return an empty result.
 */
package com.evsavel.toolkit.lib.network;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evsavel.toolkit.lib.util.L;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

@SuppressWarnings(value = "unused")
public class CookieUtils {
    public static final String TAG = "CookieUtils";

    /**
     * 合并cookie，主要是用于合并原先临时的cookies
     *
     * @param initCookies           原来
     * @param temporaryCookieStores 临时的
     * @return 返回合并后的cookies
     */
    public static List<Cookie> mergeCookies(List<Cookie> initCookies,
                                            List<Cookie> temporaryCookieStores) {
        // initCookies is changed in place and returned. A null list is replaced by a new one, so
        // the result is never null.
        if (initCookies == null) {
            initCookies = new ArrayList<>();
        }
        if (temporaryCookieStores == null) {
            return initCookies;
        }
        // Cookies match by name only, so a temporary cookie is dropped when a cookie with the same
        // name exists, even if its domain or path differs. Because each added cookie joins
        // initCookies, a later duplicate name inside temporaryCookieStores is dropped too.
        for (Cookie cookie : temporaryCookieStores) {
            if (!containsCookie(initCookies, cookie)) {
                initCookies.add(cookie);
            }
        }

        return initCookies;
    }

    /**
     * whether initCookies contain cookie
     *
     * @param initCookies list
     * @param cookie      cookie
     * @return 若initCookies包含,则返回true;否则,返回false
     */
    public static boolean containsCookie(List<Cookie> initCookies,
                                         Cookie cookie) {
        // The comparison is case-sensitive, and cookie must be non-null.
        for (Cookie c : initCookies) {
            if (c.name().equals(cookie.name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取url对应的cookies
     */
    public static String getCookies(String url) {
        // CookieManager is queried with the bare host, not the full URL. An empty or malformed url
        // yields null, while a missing manager yields "".
        String host = getHostFromUrl(url);
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        CookieManager cookieManager = getCookieManager();
        if (cookieManager == null) {
            return "";
        }

        return cookieManager.getCookie(host);
    }

    /**
     * 获取url对应的host
     *
     * @param url url
     * @return 某个url的host值
     */
    public static String getHostFromUrl(String url) {
        return resolveHost(url, "");
    }

    /**
     * 获取url对应的host
     *
     * @param url         url
     * @param skipHostStr 如果host包含此字符串，则返回值为该字符串
     * @return 某个url的host值
     */
    public static String resolveHost(String url, String skipHostStr) {
        return parseHost(url, skipHostStr);
    }

    public static String parseHost(String url, String skipHostStr) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String host = null;

        try {
            URL realUrl = new URL(url);
            host = realUrl.getHost();

            if (TextUtils.isEmpty(skipHostStr)) {
                return host;
            }

            if (!TextUtils.isEmpty(host) && host.contains(skipHostStr)) {
                return skipHostStr;
            }
        } catch (Exception ignore) {

        }

        return host;
    }

    /**
     * 获取某个url的cookie值
     *
     * @param key 某个cookie键
     * @param url url
     * @return 某个url的cookie值
     */
    @SuppressWarnings(value = "unused")
    public static String getCookieValue(String key, String url) {
        try {
            String cookies = getCookies(url);
            // If no cookies are stored, parseCookies returns null. Iterating that list then throws
            // inside the try, so the method returns null, the same as when the key is absent.
            HttpUrl httpUrl = HttpUrl.parse(url);
            List<Cookie> list = parseCookies(httpUrl, cookies);
            for (Cookie cookie : list) {
                if (TextUtils.equals(key, cookie.name())) {
                    return cookie.value();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<Cookie> parseCookies(HttpUrl url, String cookies) {
        if (TextUtils.isEmpty(cookies)) {
            return null;
        }
        // Each "name=value" piece of the stored string is parsed against url. Pieces that
        // Cookie.parse rejects with null are left out.
        String[] cookieStrings = cookies.split(";");
        if (cookieStrings == null || cookieStrings.length == 0) {
            return null;
        }

        List<Cookie> list = new ArrayList<>();

        for (String s : cookieStrings) {
            Cookie cookie = Cookie.parse(url, s);
            if (cookie != null) {
                list.add(cookie);
            }
        }

        return list;
    }

    /**
     * only  host
     *
     * @return www.xxxx.com
     */
    public static String getHost(URL url) {
        return url.getHost();
    }

    /**
     * remove invalid cookies
     *
     * @param cookies 原始cookie
     * @return 过滤掉非法字符后的cookie
     */
    public static List<Cookie> removeInvalidCookies(List<Cookie> cookies) {
        // Removal goes through the iterator, so the list must be mutable. An exception, for
        // example from an unmodifiable list, is caught and the list is returned as it stands.
        if (cookies == null || cookies.isEmpty()) {
            return cookies;
        }

        try {
            Iterator<Cookie> iterator = cookies.iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                if (!isValidName(cookie.name()) || !isValidValue(cookie.value())) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cookies;
    }

    /**
     * 验证name是否包含非法字符
     */
    public static boolean isValidName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        int length = name.length();
        for (int i = 0; i < length; i++) {
            char c = name.charAt(i);
            if (!isTokenChar(c)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 验证value是否包含非法字符
     */
    public static boolean isValidValue(String value) {
        if (value == null) {
            return false;
        }

        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            if (!isValueChar(c)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 这个字符是token符
     */
    public static boolean isTokenChar(char c) {
        // Allows 0x21 to 0x7E, which is printable ASCII without the space. A name such as "a b" is
        // rejected.
        return c > ' ' && c < 127;
    }

    /**
     * 这个字符串是值字符
     */
    public static boolean isValueChar(char c) {
        // Allows tab and 0x20 to 0x7E, so unlike names, values may contain spaces. "a b" is a
        // valid value.
        return (c > '\u001F' || c == '\t') && c < '\u007F';
    }

    /**
     * 同步CookieManager设置的cookie
     */
    public static void syncCookies() {
        try {
            // CookieSyncManager.getInstance throws IllegalStateException when createInstance was
            // not called first. Here that is logged, not propagated.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            L.error(TAG, "synCookieToCookieManager", e);
        }
    }

    /**
     * set cookies to CookieManager
     */
    @SuppressWarnings(value = "deprecation")
    public static void setCookies(List<Cookie> cookies) {
        if (cookies == null) {
            return;
        }
        try {
            CookieManager cookieManager = getCookieManager();
            if (cookieManager == null) {
                return;
            }
            for (Cookie cookie : cookies) {
                // Each cookie is stored under its own domain. Cookie.toString carries attributes
                // such as path and expiry along with name=value.
                cookieManager.setCookie(cookie.domain(), cookie.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CookieManager getCookieManager() {
        try {
            return CookieManager.getInstance();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * 设置cookie
     *
     * @param url   url
     * @param name  名字
     * @param value 值
     */
    @SuppressWarnings(value = "deprecation")
    public static void setCookie(String url, String name, String value) {
        CookieManager cookieManager = getCookieManager();
        if (cookieManager == null) {
            return;
        }
        // Returns early on an empty value, or when both url and name are empty.
        if ((TextUtils.isEmpty(url) && TextUtils.isEmpty(name))
                || TextUtils.isEmpty(value)) {
            return;
        }

        try {
            // A name or value with disallowed characters is URL-encoded once and checked again. "a
            // b" becomes "a+b" and passes; anything that still fails is silently not stored.
            if (!isValidName(name)) {
                name = URLEncoder.encode(name);
                if (!isValidName(name)) {
                    return;
                }
            }

            if (!isValidValue(value)) {
                value = URLEncoder.encode(value);
                if (!isValidValue(value)) {
                    return;
                }
            }

            String cookies = name + "=" + value;
            cookieManager.setCookie(url, cookies);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除所有cookies
     */
    @SuppressWarnings(value = "deprecation")
    public static void clearCookies() {
        CookieManager cookieManager = getCookieManager();
        if (cookieManager == null) {
            return;
        }

        // removeAllCookie is the deprecated synchronous variant that clears every stored cookie.
        cookieManager.removeAllCookie();
    }
}
