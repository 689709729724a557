/*
 * Tests the helper classes in lib.helper on the shared fixture, several beside their like-named
 * utils counterparts: APK channel, battery, CRC32, parsing and scheme fallbacks, the anti-cheating
 * report and the disk log. The anti-cheating test supplies its own media provider, phone state and
 * sensors, and records reports through Reports, which doubles as the report-time store;
 * asynchronous results are awaited with Host.await.
 */
package com.evsavel.toolkit.lib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.evsavel.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Host host = new Host();

    @Test
    public void appInfoReadsChannelBatteryAndChecksum() throws Exception {
        // The channel is the part of the entry name after the prefix, so this entry yields store_2
        // from both helpers.
        host.apkWith("META-INF/topitchannel_store_2");
        assertEquals("store_2", AppInfoHelper.getApkChannel(host.application, "official"));
        assertEquals("store_2", com.evsavel.toolkit.utils.AppInfoHelper.getChannelFromApk(host.application, "official"));
        // With no readable APK the given default comes back.
        host.apkWith(null);
        assertEquals("official", AppInfoHelper.getApkChannel(host.application, "official"));

        // Before any battery broadcast the level is unknown and reads as -1.
        assertEquals(-1f, AppInfoHelper.getBatteryPercent(host.application), 0f);
        // A sticky broadcast is what a receiver-less registration reads back; level 45 over scale
        // 100 gives 0.45.
        host.application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals(0.45f, AppInfoHelper.getBatteryPercent(host.application), 0.001f);
        assertEquals(0.45f, com.evsavel.toolkit.utils.AppInfoHelper.getBatteryPercent(host.application), 0.001f);

        // The CRC32 of abc is given in decimal, the same from both helpers; null gives the empty
        // string.
        assertEquals("891568578", AppInfoHelper.computeCrc32("abc"));
        assertEquals("891568578", com.evsavel.toolkit.utils.AppInfoHelper.getCrc32Checksum("abc"));
        assertEquals("", AppInfoHelper.computeCrc32(null));
    }

    @Test
    public void smallHelpersFallBackToTheirDefaults() {
        assertEquals("fallback", MetaDataHelper.getMetaDataString(host.application, "missing.key", "fallback"));
        // 1.5 isn't an integer, so the default 7 is returned.
        assertEquals(7, StringToNumHelper.parseIntOrDefault("1.5", 7));
        assertEquals(1.5, StringToNumHelper.parseDouble("1.5"), 0);
        assertEquals(0, StringToNumHelper.parseFloat(null), 0);
        // A six-digit colour gains a fully opaque alpha of 0xFF; an unparsable colour gives 0.
        assertEquals(0xFF112233, StringToNumHelper.parseColor("#112233"));
        assertEquals(0, StringToNumHelper.parseColor("blue-ish"));
        assertTrue(RandomHelper.randomDigits(6).matches("\\d{6}"));
        // A thousand random digits with no 9 has a chance of 0.9^1000, so this practically never
        // fails.
        assertTrue(RandomHelper.randomDigits(1000).contains("9"));

        // checkActivities makes starting an intent no activity matches throw, so unknown schemes
        // take the helpers' failure path and return false.
        shadowOf(host.application).checkActivities(true);
        assertFalse(SchemeJumpHelper.dispatchNonNetworkScheme(host.activity, "unknownapp://open"));
        assertFalse(SchemeJumpHelper.dispatchIntentScheme(host.activity, "intent://x#Intent;scheme=unknownapp;end"));
    }

    /** Keeps the last report time and the reports. */
    static class Reports implements AntiCheatingHelper.TimeIntervalController, AntiCheatingHelper.AntiCheatingDataListener {
        final List<JSONObject> reports = new ArrayList<>();
        /**
         * volatile because the report thread writes it and Host.await reads it on the test thread;
         * 0 means no report has been timed yet.
         */
        volatile long last;

        public long getLastReportTime() {
            return last;
        }

        /**
         * Stores the time handed in and returns it.
         */
        public long setLastReportTime(long lastReportTime) {
            return last = lastReportTime;
        }

        /**
         * synchronized since reports can be added off the test thread.
         */
        public synchronized void onData(JSONObject data) {
            reports.add(data);
        }
    }

    /** The phone's media store, holding one camera photo and one song. */
    static class Media extends ContentProvider {
        /**
         * photo answers the external images URI, song every other query.
         */
        final File photo;
        final File song;

        Media(File photo, File song) {
            this.photo = photo;
            this.song = song;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // One row with only the DATA column, holding the file's path; projection, selection
            // and sort order are ignored.
            cursor.addRow(new Object[]{(uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? photo : song).getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as ready; the write methods below do nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static File write(File file, String text) throws Exception {
        // Parent folders are made first as the DCIM and files paths may not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void antiCheatingReportsAtMostOnceADayUnlessForced() throws Exception {
        Reports reports = new Reports();
        // The phone-state permission and device id let the report carry an imei.
        shadowOf(host.application).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf((TelephonyManager) host.application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // Registered under the media store's authority, so image and audio queries land on Media.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media(
                write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"), "photo"),
                write(new File(host.application.getFilesDir(), "song.mp3"), "song")));
        // This phone has no gyroscope.
        AntiCheatingHelper.report(host.activity, false, reports, reports);
        // The report time is kept just after the report is handed on.
        Host.await(() -> reports.reports.size() == 1 && reports.last != 0);
        // Each listed key must be present; values are checked only for the OS, imei, gyro and the
        // two hashes.
        JSONObject report = reports.reports.get(0);
        for (String key : new String[]{"device_id", "phone_resolution", "phone_type", "phone_os", "opentime", "power",
                "gyro", "imei", "app", "memory_total", "memory_avl", "ip", "root", "time_stamp"}) {
            assertTrue(key, report.has(key));
        }
        assertTrue(report.getString("phone_os").startsWith("android:"));
        assertEquals("860000000000001", report.getString("imei"));
        // No gyroscope gives an empty JSON object.
        assertEquals("{}", report.getString("gyro"));
        // The photo and the song are known by their bytes.
        assertEquals(Arrays.hashCode("photo".getBytes(StandardCharsets.UTF_8)), report.getInt("photo_hash"));
        // The music hash is Arrays.hashCode of the song file's bytes, like the photo's above.
        assertEquals(Arrays.hashCode("song".getBytes(StandardCharsets.UTF_8)), report.getInt("music_hash"));

        // Unforced and soon after the first, this call must not report; waiting above for last to
        // be set is what lets it see the earlier time.
        AntiCheatingHelper.report(host.activity, false, reports, reports);
        // Adding a gyroscope before the forced call makes the second report describe it.
        shadowOf((SensorManager) host.application.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // Forced, it reports despite the recent one.
        AntiCheatingHelper.report(host.activity, true, reports, reports);
        Host.await(() -> reports.reports.size() == 2);
        // The extra 300 ms gives a late report from the unforced call time to show up before the
        // count is checked.
        Thread.sleep(300);
        assertEquals(2, reports.reports.size());
        // Type 4 is Sensor.TYPE_GYROSCOPE, written as a string.
        assertTrue(reports.reports.get(1).getString("gyro").contains("\"type\":\"4\""));
    }

    @Test
    public void diskLogAppendsStampedEntriesOnceInitialised() throws Exception {
        File log = new File(host.application.getFilesDir(), "log/app.log");
        // Writes made before initialising with a context are dropped, not queued.
        DiskLogHelper.init(null);
        DiskLogHelper.writeLog("dropped", "app.log");
        DiskLogHelper.init(host.application);
        DiskLogHelper.writeLog("first", "app.log");
        DiskLogHelper.writeLog("second", "app.log");
        // Writing happens off the test thread, so the test polls until the second entry is on
        // disk; readable() returns empty for a missing file.
        Host.await(() -> log.exists() && log.length() > 0 && readable(log).contains("second"));
        String text = readable(log);
        assertFalse(text.contains("dropped"));
        // Each entry is a separator of 14 equals signs, a date-time stamp ending in a number of
        // one to three digits, then the message line; the file must begin with first's entry and
        // end with second's.
        assertTrue(text.matches("(?s)==============\\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\d{1,3}\\nfirst\\n"
                + "==============\\n.*\\nsecond\\n"));
    }

    private static String readable(File file) {
        // Any read failure gives the empty string so polling never throws.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
