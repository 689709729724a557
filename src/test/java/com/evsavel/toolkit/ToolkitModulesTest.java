/*
 * Exercises the toolkit's storage, CodePush, Bugly and permission modules on the shared fixture,
 * each through its public calls and the side effects it leaves in preferences, files, logs or
 * started intents.
 */
package com.evsavel.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.evsavel.Host;
import com.evsavel.toolkit.bugly.BuglyModule;
import com.evsavel.toolkit.codepush.CodePushModule;
import com.evsavel.toolkit.permission.PermissionModule;
import com.evsavel.toolkit.storage.RNStorageModule;
import com.evsavel.toolkit.utils.ToolKitUtils;
import com.facebook.react.bridge.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class ToolkitModulesTest {

    private final Host host = new Host();

    /**
     * Calls a storage reader with a fresh promise and returns what it resolved with; a reader must
     * resolve before returning, as a later or rejected answer reads as null.
     */
    private static Object read(BiConsumer<String, Promise> method, String key) {
        Host.Result result = new Host.Result();
        method.accept(key, result.promise);
        return result.value;
    }

    @Test
    public void storageRoundTripsEachTypeAndDefaultsMissingKeys() {
        // The storage methods are called statically rather than through host.module.
        RNStorageModule.setStringForKey("hello", "s");
        RNStorageModule.setLongForKey(42L, "l");
        // The double setter is given a float and the reader answers with a Float, so the expected
        // value is 3.5f, not 3.5.
        RNStorageModule.setDoubleForKey(3.5f, "d");
        RNStorageModule.setBoolForKey(true, "b");
        assertEquals("hello", read(RNStorageModule::stringForKey, "s"));
        assertEquals(42L, read(RNStorageModule::longForKey, "l"));
        assertEquals(3.5f, read(RNStorageModule::doubleForKey, "d"));
        assertEquals(true, read(RNStorageModule::boolForKey, "b"));

        RNStorageModule.removeItemForKey("s");
        // A removed string reads as the empty string, and missing keys read as 0L, 0f and false.
        assertEquals("", read(RNStorageModule::stringForKey, "s"));
        assertEquals(0L, read(RNStorageModule::longForKey, "missing"));
        assertEquals(0f, read(RNStorageModule::doubleForKey, "missing"));
        assertEquals(false, read(RNStorageModule::boolForKey, "missing"));
    }

    @Test
    public void clearCodePushRemovesItsFolderAndRecordsOnly() {
        File bundle = new File(host.application.getFilesDir(), "CodePush/1234/index.bundle");
        assertTrue(bundle.getParentFile().mkdirs());
        SharedPreferences prefs = host.application.getSharedPreferences("CodePush", 0);
        // commit() writes synchronously, so the records exist before clearCodePush runs.
        prefs.edit().putString("CODE_PUSH_PENDING_UPDATE", "{}").putString("CODE_PUSH_FAILED_UPDATES", "[]")
                .putString("other", "kept").commit();

        ((CodePushModule) host.module("CodePushModule")).clearCodePush();

        // The whole CodePush folder goes, including the 1234 subfolder and its bundle.
        assertFalse(new File(host.application.getFilesDir(), "CodePush").exists());
        assertFalse(prefs.contains("CODE_PUSH_PENDING_UPDATE") || prefs.contains("CODE_PUSH_FAILED_UPDATES"));
        // Keys other than the two update records survive.
        assertEquals("kept", prefs.getString("other", null));
    }

    @Test
    public void reportRNErrorPostsOnlyAMessage() {
        BuglyModule module = host.module("BuglyModule");
        // Initialising Bugly logs its own start-up lines, which ShadowLog.clear() then discards so
        // mainly the reports below are searched.
        ToolKitUtils.initBugly(host.application, true, 231, "2.3", "example-bugly-id");
        ShadowLog.clear();
        // An empty message posts nothing; the same error type with a message does.
        module.reportRNError("TypeError", "");
        assertFalse(reportPosted());
        module.reportRNError("TypeError", "undefined is not an object");
        assertTrue(reportPosted());
    }

    /** Bugly's own start-up logs under the same tag from its threads, so look for the post among them. */
    private static boolean reportPosted() {
        // A post is recognised by the async handler's log prefix under the CrashReport tag.
        return ShadowLog.getLogsForTag("CrashReport").stream()
                .anyMatch(log -> log.msg.startsWith("[AsyncTaskHandler] Post a normal task"));
    }

    @Test
    public void openAppPermissionOpensThisAppsSettings() {
        ((PermissionModule) host.module("PermissionModule")).openAppPermission();
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        // The settings screen is opened for this app through its package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + host.activity.getPackageName(), intent.getDataString());
    }
}
