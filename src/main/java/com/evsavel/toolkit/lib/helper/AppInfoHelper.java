/*
 * Reads facts about the running app and device from Android system services, Build constants, the
 * installed APK, network interfaces and the sticky battery broadcast, and returns them as plain
 * values. Most methods catch exceptions and fall back to a fixed default instead of throwing, such
 * as an empty string, zero, INVALID or "NotFound", so callers must check for those defaults.
 * Package details come through getPackageManagerWrapper, which builds a new wrapper from the
 * application context on every call. No state is kept between calls apart from the log tag.
 * BatteryInfo carries a battery reading with a derived fraction, and CpuInfo reports the ABI
 * lists.
 */
package com.evsavel.toolkit.lib.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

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

public class AppInfoHelper {
    private static final String logTag = AppInfoHelper.class.getSimpleName();

    /**
     * Holds a raw level and scale, plus the fraction level/scale computed once in the constructor.
     * There are no setters, so a reading never changes after it is built.
     */
    public static class BatteryInfo {
        public static final int INVALID = -1;

        /**
         * Returned when no battery reading is available. Its scale of INVALID keeps percent at
         * INVALID.
         */
        public static final BatteryInfo EMPTY = new BatteryInfo(0, INVALID);

        private int level;
        private int scale;
        private float percent = INVALID;

        public BatteryInfo(int level, int scale) {
            this.level = level;
            this.scale = scale;

            // Level 45 and scale 100 give a percent of 0.45, a fraction in 0..1 rather than
            // 0..100. A level of -1 or a scale of 0 leaves percent at INVALID, which also avoids
            // dividing by zero.
            if (scale > 0 && level >= 0) {
                this.percent = (float) level / scale;
            }
        }

        public int getLevel() {
            return level;
        }

        public int getScale() {
            return scale;
        }

        public float getPercent() {
            return percent;
        }
    }

    /**
     * Both ABI lists come back null on devices below Lollipop, because Build is read only when
     * ApiLevelHelper reports Lollipop or later.
     */
    public static class CpuInfo {
        public static String[] getSupported32BitAbis() {
            if (!ApiLevelHelper.isAtLeastLollipop()) {
                return null;
            } else {
                return Build.SUPPORTED_32_BIT_ABIS;
            }
        }

        public static String[] getSupported64BitAbis() {
            if (!ApiLevelHelper.isAtLeastLollipop()) {
                return null;
            } else {
                return Build.SUPPORTED_64_BIT_ABIS;
            }
        }

        /**
         * 判断手机CPU是否支持64位
         */
        public static boolean supports64Bit() {
            // True only when the 64-bit list is non-null and non-empty, so pre-Lollipop devices
            // always report false.
            return getSupported64BitAbis() != null && getSupported64BitAbis().length > 0;
        }
    }

    /**
     * Returns null for a null context and an empty string when the package info is missing or
     * reading it throws. Returns "not set" when the package declares no versionName.
     */
    public static String getVersionName(Context ctx) {
        if (ctx == null) {
            return null;
        }

        PackageManagerWrapper wrapper = getPackageManagerWrapper(ctx);

        String versionName = "";
        try {
            PackageInfo packInfo = wrapper.getPackageInfo();
            if (packInfo != null) {
                versionName = packInfo.versionName != null ? packInfo.versionName : "not set";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Uses the same fallbacks as getVersionName, otherwise returns the integer versionCode as
     * decimal text, so 42 becomes "42".
     */
    public static String getVersionCode(Context ctx) {
        if (ctx == null) {
            return null;
        }

        PackageManagerWrapper wrapper = getPackageManagerWrapper(ctx);

        String versionCode = "";
        try {
            PackageInfo packInfo = wrapper.getPackageInfo();
            if (packInfo != null) {
                versionCode = Integer.toString(packInfo.versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Builds a new wrapper from the application context, so the wrapper never keeps the caller's
     * context. A null ctx throws a NullPointerException here.
     */
    public static PackageManagerWrapper getPackageManagerWrapper(Context ctx) {
        Context context = ctx.getApplicationContext();
        return new PackageManagerWrapper(context);
    }

    /**
     * Any exception, for example a SecurityException when the phone-state permission is missing,
     * leaves the empty-string default.
     */
    public static String getDeviceId(Context ctx) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Reads the ANDROID_ID secure setting through the application's content resolver. Returns an
     * empty string if that throws.
     */
    public static String getAndroidId(Context ctx) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the same Build.MODEL value as getModel.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Unlike the version getters, this method has no null check and no exception handling, so a
     * null context or a throwing wrapper reaches the caller. It returns an empty string only when
     * the wrapper yields no package info.
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        PackageManagerWrapper wrapper = getPackageManagerWrapper(context);
        PackageInfo packInfo = wrapper.getPackageInfo();
        if (packInfo != null) {
            packageName = packInfo.packageName;
        }
        return packageName;
    }

    /**
     * 获取本机的网络地址
     */
    private static ArrayList<InetAddress> getLocalAddresses() {
        // Sets only the list's initial capacity; the list still grows past five addresses.
        final int DEFAULT_ADDRESS_COUNT = 5;

        ArrayList<InetAddress> addrs = new ArrayList<InetAddress>(DEFAULT_ADDRESS_COUNT);

        // Collects every non-loopback address, both IPv4 and IPv6, from every interface in
        // enumeration order. An exception ends the scan and returns the addresses gathered so far.
        try {
            Enumeration<NetworkInterface> ns = NetworkInterface.getNetworkInterfaces();
            while (ns.hasMoreElements()) {
                NetworkInterface n = ns.nextElement();
                Enumeration<InetAddress> ias = n.getInetAddresses();
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    if (!ia.isLoopbackAddress()) {
                        addrs.add(ia);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addrs;
    }

    /**
     * 获取本机的IP4网络地址
     */
    public static String getIpv4Address() {
        ArrayList<InetAddress> localAddresses = getLocalAddresses();
        if (localAddresses == null || localAddresses.isEmpty()) {
            return "";
        }

        // Returns the first IPv4 address in interface order. With several active interfaces, such
        // as Wi-Fi and cellular, the enumeration order decides which one wins. Returns an empty
        // string when there is no IPv4 address.
        for (InetAddress addr : localAddresses) {
            if (addr instanceof Inet4Address) {
                return addr.getHostAddress();
            }
        }

        return "";
    }

    /**
     * 获取本机的WiFi MAC地址
     */
    public static String getWifiMacAddress(Context ctx) {
        // Any exception, including a null service or null connection info, falls through to the
        // twelve-zero string below.
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "000000000000";
    }

    /**
     * 计算crc32
     */
    public static String computeCrc32(String ori) {
        // Null input yields an empty string rather than a checksum.
        if (ori == null) {
            return "";
        }

        long crc = 0;
        try {
            CRC32 crc32 = new CRC32();
            // The bytes come from the platform default charset, so the checksum depends on that
            // encoding. The unsigned 32-bit value is returned as decimal text in the range 0 to
            // 4294967295.
            crc32.update(ori.getBytes());
            crc = crc32.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(crc);
    }

    /**
     * 获取AP的Meta Data信息
     */
    public static String getMetaDataString(Context ctx, String key) {
        // An empty key returns null. A missing key, a missing meta-data bundle or a failed lookup
        // returns an empty string instead.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String value = "";
        try {
            value = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Scans the installed APK's zip entries for the first name containing the marker substring. It
     * then takes the text after that name's first underscore as the channel.
     */
    public static String getApkChannel(Context ctx, String defaultValue) {
        String value;
        String channel = "";

        ZipFile zipfile = null;
        try {
            String sourceDir = ctx.getApplicationInfo().sourceDir;
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains("topitchannel")) {
                    channel = entryName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the archive even when the scan throws or stops early at
            // break.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // An entry "META-INF/topitchannel_store_a" splits into three parts, and the substring from
        // 21+1 gives "store_a". If nothing matched, or the name ends with "_", the trailing empty
        // parts are dropped, a single part remains and defaultValue is returned.
        String[] split = channel.split("_");
        if (split != null && split.length >= 2) {
            value = channel.substring(split[0].length() + 1);
        } else {
            value = defaultValue;
        }
        return value;
    }


    /**
     * 获取可用内存
     */
    public static double getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Returns the available memory in bytes as a double, or 0 below Jelly Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return mi.availMem;
        }
        return 0;
    }

    /**
     * 获取总内存 结果B
     */
    public static double getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // The total is read only on Jelly Bean and above; older versions get 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return mi.totalMem;
        }

        return 0;
    }

    public static String getPhoneNumber(Context context) {
        String numberTag = "NotFound";
        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null) {
                // Yields "NotFound" when the number is null or empty, and the catch does the same
                // when the call throws. getLine1Number is called twice, so the value checked and
                // the value returned come from separate calls.
                numberTag = TextUtils.isEmpty(tManager.getLine1Number()) ? "NotFound" : tManager.getLine1Number();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numberTag;
    }

    /**
     * A package counts as installed when getPackageInfo with no flags succeeds. The not-found
     * exception is logged through L and reported as false.
     */
    public static boolean isPackageInstalled(Context context, String targetPackName) {
        if (TextUtils.isEmpty(targetPackName)) {
            return false;
        }

        PackageInfo packInfo = null;
        try {
            packInfo = context.getPackageManager().getPackageInfo(targetPackName, 0);
        } catch (Exception e) {
            L.error(logTag, e);
        }

        return packInfo != null;
    }

    public static BatteryInfo getBatteryInfo(Context context) {
        try {
            // Registering a null receiver for the sticky battery broadcast returns its last value
            // at once without subscribing. A null intent means there is no sticky value, which
            // leads to EMPTY.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (batteryIntent != null) {
                // The -1 defaults pass into BatteryInfo, whose constructor leaves percent at
                // INVALID for them.
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                L.info(logTag, "getBatteryInfo: " +
                        "level=" + level + "\n" +
                        "scale=" + scale + "\n" +
                        "batteryPct=" + (float) level / scale);

                return new BatteryInfo(level, scale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return BatteryInfo.EMPTY;
    }

    public static float getBatteryPercent(Context context) {
        BatteryInfo batteryInfo = getBatteryInfo(context);
        // Returns a fraction in 0..1, or INVALID (-1) when no reading was available.
        return (batteryInfo != null) ? batteryInfo.getPercent() : BatteryInfo.INVALID;
    }

    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Wall-clock milliseconds when this process started.
     */
    public static long getAppStartTime() {
        // Subtracts the time elapsed since process start from the current wall clock. With now =
        // 1,000,000, elapsed = 50,000 and process start elapsed = 20,000, the result is 1,000,000
        // - 30,000 = 970,000.
        return System.currentTimeMillis() - (SystemClock.elapsedRealtime() - android.os.Process.getStartElapsedRealtime());
    }

    /**
     * Opens the system details screen for this app's own package through a package: URI. The
     * result returns to the activity's onActivityResult with requestCode.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
