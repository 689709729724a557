/*
 * Produces a device identifier for analytics. Without READ_PHONE_STATE it returns an empty string;
 * with it, it returns the telephony device id. When that id is empty, a UUID derived from
 * telephony and Android ids is used instead.
 */
package com.evsavel.toolkit.traceevent;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class Utils {

    private static final String TAG = "Trace-Utils";

    public static String getDeviceId(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String deviceId = "";
        try{
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Also reached when getDeviceId threw, since deviceId is still empty then.
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId(context);
        }
        return deviceId;
    }
    @SuppressLint("HardwareIds")
    public static String generateDeviceId(Context context) {

        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            // Concatenating with "" turns a null result into the text "null", so hashCode is never
            // called on null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // The high 64 bits come from the Android id hash; the low 64 combine the device id
            // hash shifted into the top half with the serial hash, so hashes 1 and 2 give low bits
            // 0x0000000100000002.
            long m1 = androidId.hashCode();
            long m2 = (long)tmDevice.hashCode() << 32;
            long m3 = tmSerial.hashCode();
            String uuid = new UUID(m1, m2 | m3).toString();
            Log.d(TAG, "generateDeviceIdentifier=" + uuid);
            return uuid;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }
}
