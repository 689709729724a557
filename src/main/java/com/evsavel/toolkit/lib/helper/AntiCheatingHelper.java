package com.evsavel.toolkit.lib.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AntiCheatingHelper {

    private static final String DEVICE_ID_KEY = "device_id";
    private static final String RESOLUTION_KEY = "phone_resolution";
    private static final String PHONE_TYPE_KEY = "phone_type";
    private static final String PHONE_OS_KEY = "phone_os";
    private static final String OPEN_TIME_KEY = "opentime";
    private static final String POWER_KEY = "power";
    private static final String PHOTO_HASH_KEY = "photo_hash";
    private static final String GYRO_KEY = "gyro";
    private static final String IMEI_KEY = "imei";
    private static final String MUSIC_HASH_KEY = "music_hash";
    private static final String APP_KEY = "app";
    private static final String MEMORY_TOTAL_KEY = "memory_total";
    private static final String MEMORY_AVAILABLE_KEY = "memory_avl";
    private static final String IP_KEY = "ip";
    private static final String ROOT_KEY = "root";
    private static final String TIME_STAMP_KEY = "time_stamp";

    private static final int MAX_APP_COUNT = 250;

    /**
     * 24 小时内不重复上传
     **/
    private static int CHECK_INTERVAL = 24 * 60 * 60 * 1000;
    private static long lastCheckTime = 0L;

    public static synchronized void report(final Activity activity, boolean force,
                                                  final TimeIntervalController controller, final AntiCheatingDataListener listener) {
        if(controller == null || listener == null){
            return;
        }
        final long now = System.currentTimeMillis();
        if (now - controller.getLastReportTime() > CHECK_INTERVAL || force) {
            Observable
                    .create(new Observable.OnSubscribe<JSONObject>() {
                        @Override
                        public void call(Subscriber<? super JSONObject> subscriber) {
                            JSONObject ret = new JSONObject();
                            try {
                                ret.put(DEVICE_ID_KEY, AppInfoHelper.getDeviceId(activity));
                                ret.put(RESOLUTION_KEY, getResolution(activity));
                                ret.put(PHONE_TYPE_KEY, AppInfoHelper.getModel());
                                ret.put(PHONE_OS_KEY, "android:" + AppInfoHelper.getOsVersion());
                                ret.put(OPEN_TIME_KEY, getOpenDuration());
                                ret.put(POWER_KEY, getBatteryLevel(activity));
                                ret.put(PHOTO_HASH_KEY, getPhotoHash(activity));
                                HashMap<String, String> gyro = getSensorInfo(activity);
                                JSONObject gyroJson = new JSONObject();
                                for (String key : gyro.keySet()) {
                                    gyroJson.put(key, gyro.get(key));
                                }
                                ret.put(GYRO_KEY, gyroJson.toString());
                                ret.put(IMEI_KEY, AppInfoHelper.getDeviceId(activity));
                                ret.put(MUSIC_HASH_KEY, getMusicHash(activity));
                                JSONArray jsonArray = new JSONArray();
                                List<String> apps = getInstalledAppNames(activity);
                                int max = Math.min(apps.size(), MAX_APP_COUNT);
                                for (int i = 0; i < max; i++) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("name", apps.get(i));
                                    jsonArray.put(jsonObject);
                                }
                                ret.put(APP_KEY, jsonArray.toString());
                                ret.put(MEMORY_TOTAL_KEY, AppInfoHelper.getTotalMemory(activity));
                                ret.put(MEMORY_AVAILABLE_KEY, AppInfoHelper.getAvailMemory(activity));
                                ret.put(IP_KEY, AppInfoHelper.getIpv4Address());
                                ret.put(ROOT_KEY, isRooted());
                                ret.put(TIME_STAMP_KEY, getTimeStamp());
                                subscriber.onNext(ret);
                            } catch (Exception e) {
                                e.printStackTrace();
                                subscriber.onError(e);
                            }
                        }
                    })
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            listener.onData(jsonObject);
                            controller.setLastReportTime(now);
                        }
                    });
        }
    }


    /**
     * 获取app启动时长
     */
    public static long getOpenDuration() {
        return System.currentTimeMillis() - AppInfoHelper.getAppStartTime();
    }


    /**
     * 获取电池电量百分比
     */
    public static String getBatteryLevel(Context context) {
        AppInfoHelper.BatteryInfo info = AppInfoHelper.getBatteryInfo(context);

        if (null != info) {
            return info.getPercent() * 100.0F + "%";
        } else
            return String.valueOf(-1);
    }


    /**
     * 获取所有的第三方应用的APP name
     */
    public static List<String> getInstalledAppNames(Context context) {
        List<String> appInfos = new ArrayList<String>();
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> infos = context.getPackageManager()
                    .getInstalledPackages(0);
            for (int i = 0; i < infos.size(); i++) {
                PackageInfo packageInfo = infos.get(i);

                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    // Only display the non-system app info
                } else {
                    appInfos.add(packageInfo.applicationInfo.loadLabel(pm).toString());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appInfos;
    }

    /**
     * 获取第一张图片的Hashcode
     */
    public static int getPhotoHash(Context context) {
        String filePath = null;
        FileInputStream fileInputStream = null;
        Cursor cursor = null;

        try {
            String sdcardPath = Environment.getExternalStorageDirectory().toString();
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            ContentResolver contentResolver = context.getContentResolver();

            cursor = contentResolver.query(imageUri, new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media._ID + " DESC");

            if (cursor == null) return 0;

            while (cursor.moveToNext()) {
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (filePath.startsWith(sdcardPath + "/DCIM/100MEDIA")
                        || filePath.startsWith(sdcardPath + "/DCIM/Camera/")
                        || filePath.startsWith(sdcardPath + "/DCIM/100Andro")) {
                        break;
                    } else {
                    // skip files outside the camera folders
                        filePath = null;
                    }
            }
            cursor.close();

            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                fileInputStream = new FileInputStream(file);
                byte[] photoBuffer = new byte[fileInputStream.available()];
                fileInputStream.read(photoBuffer);
                fileInputStream.close();
                return Arrays.hashCode(photoBuffer);
            } else return 0;
        } catch (Exception ex) {
            ex.printStackTrace();

            if (null != cursor)
                cursor.close();

            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
    }

    /**
     * 获取第一首不超过10MB的歌的hashcode
     */
    public static int getMusicHash(Context context) {
        String filePath = null;
        FileInputStream fileInputStream = null;
        Cursor cursor = null;

        try {
            Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; //sdcard内容提供者
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE
            };

            ContentResolver contentResolver = context.getContentResolver();
            String where = MediaStore.Audio.Media.MIME_TYPE + " in ('audio/mpeg','audio/x-ms-wma')";
            cursor = contentResolver.query(audioUri,
                    projection, where, null, MediaStore.Audio.Media.DATA);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    File file = new File(filePath);
                    if (file.exists() && file.length() > 10000000) {
                        filePath = null;
                    } else if (file.exists()) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                fileInputStream = new FileInputStream(file);
                byte[] musicBuffer = new byte[fileInputStream.available()];
                fileInputStream.read(musicBuffer);
                fileInputStream.close();
                return Arrays.hashCode(musicBuffer);
            } else return 0;

        } catch (Exception ex) {
            ex.printStackTrace();

            if (null != cursor)
                cursor.close();

            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

    }

    /**
     * 获取陀螺仪信息
     */
    public static HashMap<String, String> getSensorInfo(Context context) {
        HashMap<String, String> sensorInfoMap = new HashMap<>();
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm
                .getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // A phone without a gyroscope reports an empty map.
        if (sensor == null) return sensorInfoMap;
        sensorInfoMap.put("name", sensor.getName());
        sensorInfoMap.put("maximumRange", "" + sensor.getMaximumRange());
        sensorInfoMap.put("power", "" + sensor.getPower());
        sensorInfoMap.put("resolution", "" + sensor.getResolution());
        sensorInfoMap.put("type", "" + sensor.getType());
        sensorInfoMap.put("ventor", sensor.getVendor());
        sensorInfoMap.put("version", sensor.getVersion() + "");
        return sensorInfoMap;
    }

    /**
     * 获取手机分辨率
     */
    public static String getResolution(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay(); // 屏幕宽（像素，如：480px）
        StringBuilder sb = new StringBuilder();
        sb.append(display.getWidth());
        sb.append("*");
        sb.append(display.getHeight());
        return sb.toString();
    }


    /**
     * 判断是否ROOT
     */
    public static boolean isRooted() {
        try {
            File file = new File("/system/bin/su");
            if (file.exists()) return true;
            file = new File("/system/xbin/su");
            if (file.exists()) return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * 获取UTC时间
     */
    public static long getTimeStamp() {
        return new Date().getTime();
    }

    public interface TimeIntervalController {
        long getLastReportTime();

        long setLastReportTime(long lastReportTime);
    }

    public interface AntiCheatingDataListener{
        void onData(JSONObject data);
    }
}
