/*
 * Static helpers that read app, device, network, memory and battery details from Android system
 * services and from the installed APK, and open the app's system settings page. Many lookups catch
 * any exception, print the stack trace and fall back to a fixed value such as the empty string,
 * "NotFound", "000000000000" or -1 instead of throwing. Package lookups go through a
 * PackageManagerWrapper built on the application context. getLocalIpAddress filters the list built
 * by getInetAddresses, getBatteryPercent reads the BatteryInfo snapshot from getBatteryInfo, and
 * CpuInfo groups ABI queries that return null below Lollipop.
 */
package com.evsavel.toolkit.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evsavel.toolkit.lib.helper.ApiLevelHelper;
import com.evsavel.toolkit.lib.util.L;
import com.evsavel.toolkit.lib.util.PackageManagerWrapper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取App信息的工具类。
 */
public class AppInfoHelper
{
    /**
     * Used only as the log tag for the L calls in isPackageInstalled and getBatteryInfo.
     */
    private static final String TAG = AppInfoHelper.class.getSimpleName();

    /**
     * 获取当前App的版本名。
     *
     * @param pContext context
     *
     * @return 版本名
     */
    public static String getVersionName(Context pContext)
    {
        // A null context yields null, while a failed lookup or a missing PackageInfo yields the
        // empty string, so callers can tell the two cases apart.
        if (pContext == null)
        {
            return null;
        }

        PackageManagerWrapper pmw = wrapPackageManager(pContext);
        String versionInfo = "";
        try
        {
            PackageInfo packageInfo = pmw.getPackageInfo();
            if (packageInfo != null)
            {
                // A package whose manifest sets no versionName reports the literal "not set"
                // rather than null.
                versionInfo = packageInfo.versionName != null ? packageInfo.versionName : "not set";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionInfo;
    }

    /**
     * 获取当前App的版本code。
     *
     * @param pContext context
     *
     * @return 版本号
     */
    public static String getVersionCode(Context pContext)
    {
        if (pContext == null)
        {
            return null;
        }
        PackageManagerWrapper pmw = wrapPackageManager(pContext);
        String versionInfo = "";
        try
        {
            PackageInfo packageInfo = pmw.getPackageInfo();
            if (packageInfo != null)
            {
                // The integer versionCode is rendered in decimal, e.g. 42 becomes "42"; the empty
                // string remains when no PackageInfo is returned.
                versionInfo = Integer.toString(packageInfo.versionCode);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionInfo;
    }


    /**
     * 获取 wrapper.
     * @param context context
     * @return PackageManagerWrapper
     */
    public static PackageManagerWrapper wrapPackageManager(Context context)
    {
        // Wraps the application context rather than the given one, so the wrapper does not keep an
        // Activity reachable; a null context throws NullPointerException here, which is why the
        // version getters check for null first.
        Context applicationContext = context.getApplicationContext();
        return new PackageManagerWrapper(applicationContext);
    }

    /**
     * 获取设备的ID。
     */
    public static String getDeviceId(Context context)
    {
        // Starts as the empty string so that a missing service or an exception from getDeviceId,
        // such as a SecurityException without phone-state permission, returns "" instead of
        // propagating.
        String deviceId = "";
        try
        {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = manager.getDeviceId();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return deviceId;
    }

    /**
     * 获取手机的 AndroidID。
     * @param context context
     * @return android id string
     */
    public static String getAndroidId(Context context)
    {
        String androidId = "";
        try
        {
            final Context appContext = context.getApplicationContext();
            // ANDROID_ID is read through the application's content resolver; any failure leaves
            // the empty string.
            androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return androidId;
    }


    public static String generateUuid()
    {
        // A random version-4 UUID in its 36-character hyphenated form; each call gives a new
        // value, so it does not identify the device across calls.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * 获取设备型号。
     * @return device model
     */
    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    /**
     * 获取设备型号。
     * @return device model name
     */
    public static String getDeviceModelName()
    {
        // Returns the same Build.MODEL value as getDeviceModel.
        return Build.MODEL;
    }

    /**
     * 获取操作系统版本号。
     * @return Android OS version
     */
    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * get package name.
     * @param context context
     * @return package name
     */
    public static String getPackageName(Context context)
    {
        // Unlike the version getters this has no null check and no exception handling; it returns
        // the empty string only when the wrapper yields no PackageInfo.
        PackageManagerWrapper pmw = AppInfoHelper.wrapPackageManager(context);
        PackageInfo packageInfo = pmw.getPackageInfo();
        return packageInfo != null ? packageInfo.packageName : "";
    }

    /**
     * Collects each non-loopback address of each interface, IPv4 and IPv6 alike, in enumeration
     * order; the capacity of 5 is only a sizing hint. If enumeration throws, the addresses
     * gathered so far are returned.
     */
    private static ArrayList<InetAddress> getInetAddresses()
    {
        ArrayList<InetAddress> addresses = new ArrayList<>(5);
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        addresses.add(inetAddress);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return addresses;
    }

    /**
     * get local ip address.
     * @return local ip address
     */
    public static String getLocalIpAddress()
    {
        ArrayList<InetAddress> inetAddresses = getInetAddresses();
        if (inetAddresses != null && !inetAddresses.isEmpty())
        {
            for (InetAddress inetAddress : inetAddresses)
            {
                // The first IPv4 address in interface enumeration order wins; IPv6 addresses are
                // skipped, and if none is IPv4 the method falls through to the empty string.
                if (inetAddress instanceof Inet4Address)
                {
                    return inetAddress.getHostAddress();
                }
            }
        }

        return "";
    }

    /**
     * get wifi mac address.
     * @param context context
     * @return android wifi mac address
     */
    public static String getWifiMacAddress(Context context)
    {
        try
        {
            // wifi mac地址
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The value reported by the system is returned as is; the twelve-zero fallback below
            // is used only when an exception is thrown, e.g. when the service lookup yields null.
            return wifiInfo.getMacAddress();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "000000000000";
    }

    /**
     * 获取字符串的 CRC32 校验值。
     * @param sourceData 原数据
     * @return crc32 value
     */
    public static String getCrc32Checksum(String sourceData)
    {
        if (sourceData == null)
        {
            return "";
        }

        long crcValue = 0;

        try
        {
            CRC32 crc32 = new CRC32();
            // getBytes uses the platform default charset, so the same text can produce different
            // checksums where that default differs.
            crc32.update(sourceData.getBytes());

            // getValue holds the unsigned 32-bit checksum in a long, so the decimal string ranges
            // from "0" to "4294967295"; "0" is also what a thrown exception leaves.
            crcValue = crc32.getValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return String.valueOf(crcValue);
    }

    /**
     * 从manifest文件中获取值。
     * @param context context
     * @param metaKey meta key
     */
    public static String getMetaData(Context context, String metaKey)
    {
        // A null or empty key returns null, while a missing value or any lookup failure returns
        // the empty string.
        if (TextUtils.isEmpty(metaKey))
        {
            return null;
        }

        String ret = "";

        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // If the manifest declares no meta-data, metaData is null and the resulting exception
            // is caught, leaving the empty string; a value stored as a non-string type also reads
            // as the default empty string.
            ret = metaData.getString(metaKey, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取APK包里存储的channel信息。
     *
     * @param context            context
     * @param packageChannelKey  包中的key信息
     * @return channel string in apk
     */
    public static String getChannelFromApk(Context context, String packageChannelKey)
    {
        ZipFile zipFile = null;
        String channel = "";
        String resultChannel;

        try
        {
            //从apk包中获取
            ApplicationInfo appInfo = context.getApplicationInfo();
            String sourceDir = appInfo.sourceDir;

            // Opens the installed APK itself as a zip archive and scans its entry names; the
            // finally block closes the archive whether or not a match was found.
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Only the first entry whose full path contains the marker is used; later matches
                // are ignored.
                if (entryName.contains("topitchannel"))
                {
                    channel = entryName;
                    break;
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (zipFile != null)
            {
                try
                {
                    zipFile.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Everything after the first underscore is the channel: an entry
        // "META-INF/topitchannel_store_a" splits into three parts, split[0] is
        // "META-INF/topitchannel", so the result is "store_a". With no match, channel stays "",
        // split yields one element, and the caller's packageChannelKey is returned as is.
        String[] split = channel.split("_");
        if (split == null || split.length < 2)
        {
            //未发现渠道号
            resultChannel = packageChannelKey;
        }
        else
        {
            resultChannel = channel.substring(split[0].length() + 1);
        }
        return resultChannel;
    }


    /**
     * 获取系统可用内存大小。
     * @param context context
     * @return 系统可用内存
     */
    public static double getAvailableMemory(Context context)
    {
        // Both memory getters return bytes as a double and report 0 below Jelly Bean, where the
        // filled MemoryInfo is not used.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            return mi.availMem;
        }
        else
        {
            return 0;
        }
    }

    /**
     * 获取系统总内存大小。
     * @param context context
     * @return 系统总内存
     */
    public static double getTotalMemory(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // totalMem is the total memory the kernel can use, in bytes.
            return mi.totalMem;
        }
        else
        {
            return 0;
        }
    }

    /**
     * 获取设备CPU的相关信息。
     */
    public static class CpuInfo
    {
        /**
         * API-21(5.0)以上可返回CPU 32位型号。
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public static String[] getSupported32BitAbis()
        {
            // Returns null, not an empty array, before API 21, so callers have to check for null.
            if (ApiLevelHelper.isAtLeastLollipop())
            {
                return Build.SUPPORTED_32_BIT_ABIS;
            }
            else
            {
                return null;
            }
        }

        /**
         * API-21(5.0)以上可返回CPU 64位型号。
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public static String[] getSupported64BitAbis()
        {
            if (ApiLevelHelper.isAtLeastLollipop())
            {
                return Build.SUPPORTED_64_BIT_ABIS;
            }
            else
            {
                return null;
            }
        }

        public static boolean is64BitSupported()
        {
            // Both null and an empty ABI array count as no 64-bit support.
            return getSupported64BitAbis() != null && getSupported64BitAbis().length > 0;
        }
    }

    /**
     * 获取手机号。
     * @param context context
     * @return phone number
     */
    public static String getPhoneNumber(Context context)
    {
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
            {
                // An absent or empty line-1 number maps to "NotFound", as do a missing telephony
                // service and any exception such as a denied permission.
                return TextUtils.isEmpty(telephonyManager.getLine1Number()) ? "NotFound" : telephonyManager.getLine1Number();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "NotFound";
    }

    /**
     * 判断指定App是否已安装。
     * @param context        context
     * @param packageName 应用包名
     * @return true if installed
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        if (TextUtils.isEmpty(packageName))
        {
            return false;
        }

        PackageInfo packageInfo = null;
        try
        {
            // Flags 0 request only basic package info; an uninstalled package throws
            // NameNotFoundException, which is logged through L.error and turns into false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (Exception ex)
        {
            L.error(TAG, ex);
        }
        return packageInfo != null;
    }

    /**
     * 获取电池信息
     */
    public static BatteryInfo getBatteryInfo(Context context)
    {
        try
        {
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast just
            // returns the last battery intent without subscribing to later updates.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (intent != null)
            {
                int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, BatteryInfo.UNKNOWN_VALUE);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, BatteryInfo.UNKNOWN_VALUE);
                // batteryPct exists only for the debug log, while BatteryInfo derives its own
                // percent; a missing extra gives -1 here, so the logged value can be negative.
                float batteryPct = (float) currentLevel / scale;
                L.debug(TAG, "getBatteryInfo: level=" + currentLevel + "\nscale=" + scale + "\nbatteryPct=" + batteryPct);
                return new BatteryInfo(currentLevel, scale);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // A null intent or any exception yields the shared EMPTY instance rather than null.
        return BatteryInfo.EMPTY;
    }

    /**
     * 获取电池百分比。
     * @return 百分比
     */
    public static float getBatteryPercent(Context context)
    {
        BatteryInfo batteryInfo = getBatteryInfo(context);
        // The result is a fraction from 0 to 1.0, not 0 to 100, or -1 when the level or scale was
        // unknown; e.g. level 87 with scale 100 gives 0.87.
        return batteryInfo == null ? -1 : batteryInfo.getPercent();
    }

    /**
     * 获取系统启动的毫秒数(可做计时)。
     * @return 毫秒数
     */
    public static long getElapsedRealtime()
    {
        // Milliseconds since boot including deep sleep and unaffected by wall-clock changes, so
        // the difference between two calls measures elapsed time.
        return SystemClock.elapsedRealtime();
    }

    /**
     * 跳转到 App 的设置界面
     * @param activity     activity
     * @param requestCode  request code
     */
    public static void openAppSettings(Activity activity, int requestCode)
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI for this app selects its details page in system settings; the outcome
        // returns to the activity's onActivityResult with requestCode.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Snapshot of a battery level and scale with a fraction computed once; the fields are set only
     * in the constructor and have no setters.
     */
    public static class BatteryInfo
    {
        public static final int UNKNOWN_VALUE = -1;
        /**
         * EMPTY has scale -1, so its percent stays at the -1 default; the same instance is
         * returned by every failed getBatteryInfo call.
         */
        public static final BatteryInfo EMPTY = new BatteryInfo(0, UNKNOWN_VALUE);

        private int level;
        private int scale;
        /**
         * Stays -1 unless the scale is positive and the level non-negative, which also rules out
         * division by zero.
         */
        private float percent = UNKNOWN_VALUE;

        public BatteryInfo(int level, int scale)
        {
            this.level = level;
            this.scale = scale;

            if (scale > 0 && level >= 0)
            {
                // e.g. level 45 with scale 100 gives 0.45, and level 3 with scale 4 gives 0.75.
                percent = (float) level / scale;
            }
        }

        public int getLevel()
        {
            return level;
        }

        public int getScale()
        {
            return scale;
        }

        /**
         * 返回百分比。 0-1.0
         */
        public float getPercent()
        {
            return percent;
        }
    }
}
