/*
 * Exercises the app-update path under Robolectric. A download request through the DownloadManager
 * React module starts FileDownloadService. The service fetches the body from a local HttpServer,
 * shows a progress notification, saves the file under the app's files directory and then opens the
 * package installer with a content URI. FileDownloadHelper is also called directly to check its
 * success and HTTP-error callbacks and its argument checks. UpgradeClient is driven by an Offer
 * with fixed version data, and VersionUtils by pairs of version strings.
 */
package com.evsavel.toolkit.lib.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.evsavel.Host;
import com.evsavel.toolkit.R;
import com.evsavel.toolkit.download.RNDownloadModule;
import com.evsavel.toolkit.lib.helper.FileDownloadHelper;
import com.evsavel.toolkit.lib.util.VersionUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Body that every local server returns; the saved file is compared with it byte for byte.
     */
    private static final byte[] APK = "PK-not-really-an-apk".getBytes();

    private final Host host = new Host();

    @Test
    public void downloadRunsTheServiceToTheInstaller() throws Exception {
        // Holds the server's reply back until the in-progress notification has been checked;
        // without it the download could finish and remove the notification first.
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer server = Host.serve(exchange -> {
            try {
                // The ten-second bound keeps the server thread from blocking forever if the test
                // fails before counting down; an interrupt is ignored and the reply is still sent.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            Host.reply(exchange, 200, APK);
        });
        try {
            ((RNDownloadModule) host.module("DownloadManager")).download(Host.url(server, "/app-2.4.apk"));
            // Robolectric records the started service instead of running it, so the test takes the
            // recorded intent and drives the service's create and startCommand itself.
            Intent started = shadowOf(host.application).getNextStartedService();
            Robolectric.buildService(FileDownloadService.class, started).create().startCommand(0, 1);

            NotificationManager notifications = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
            // Exactly one notification should exist while the server is still blocked on the
            // latch.
            Host.await(() -> shadowOf(notifications).size() == 1);
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals(host.application.getString(R.string.hint_new_version_downloading),
                    shadowOf(notification).getContentTitle());
            assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
            // Lets the server send the body so the service can finish the download.
            release.countDown();

            // The notification going away marks the end of the download, and only after that is
            // the installer activity looked up.
            Host.await(() -> shadowOf(notifications).size() == 0);
            Intent installer = shadowOf(host.application).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            // The file provider URI maps to the file under getFilesDir()/download that the next
            // assertion reads.
            assertEquals("content://com.evsavel.toolkit.fileprovider/download/app-2.4.apk", installer.getDataString());
            assertArrayEquals(APK, Files.readAllBytes(new File(host.application.getFilesDir(), "download/app-2.4.apk").toPath()));
        } finally {
            // stop(0) closes the server without waiting for exchanges still in progress.
            server.stop(0);
        }
    }

    /** Records what the download helper reports. */
    static class Outcome implements FileDownloadHelper.Callback {
        /**
         * Each callback appends one entry, so toString of the list gives the exact call order, for
         * example [start, success f.bin].
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onStart(FileDownloadHelper.Req req) {
            events.add("start");
        }

        @Override
        public void onSuccess(File target) {
            events.add("success " + target.getName());
        }

        @Override
        public void onFailure(Throwable t) {
            events.add("failure " + t.getMessage());
        }
    }

    @Test
    public void fileDownloadHelperWritesTheBodyOrReportsTheMistake() throws Exception {
        // Every path gets the same body, but only /f gets status 200; any other path gets 404, so
        // a failure must come from the status and not from the body.
        HttpServer server = Host.serve(exchange -> Host.reply(exchange, exchange.getRequestURI().getPath().equals("/f") ? 200 : 404, APK));
        File dir = new File(host.application.getCacheDir(), "d");
        FileDownloadHelper helper = FileDownloadHelper.getInstance();
        OkHttpClient client = new OkHttpClient();
        try {
            Outcome outcome = new Outcome();
            // The events are checked as soon as download returns, with no waiting, so the helper
            // is expected to call back before returning.
            helper.download(new FileDownloadHelper.Req(Host.url(server, "/f"), dir, "f.bin"), outcome, client);
            assertEquals("[start, success f.bin]", outcome.events.toString());
            assertArrayEquals(APK, Files.readAllBytes(new File(dir, "f.bin").toPath()));

            Outcome missing = new Outcome();
            helper.download(new FileDownloadHelper.Req(Host.url(server, "/gone"), dir, "gone.bin"), missing, client);
            // The failure message carries the status code, here 404 for the /gone path.
            assertEquals("[start, failure download failed! code = 404]", missing.events.toString());
        } finally {
            server.stop(0);
        }

        // These calls run after the server has stopped. Each expected message names a bad argument
        // rather than a connection error, so the checks must run before any request. One Outcome
        // collects all four failures in call order.
        Outcome mistakes = new Outcome();
        helper.download(null, mistakes, client);
        helper.download(new FileDownloadHelper.Req("http://127.0.0.1/f", null, "f"), mistakes, client);
        helper.download(new FileDownloadHelper.Req("", dir, "f"), mistakes, client);
        helper.download(new FileDownloadHelper.Req("http://127.0.0.1/f", dir, ""), mistakes, client);
        assertEquals("[failure req is null!, failure dir is null!, failure url is null or empty! url = , "
                + "failure fileName is null or empty! fileName = ]", mistakes.events.toString());
    }

    /** An upgrade offer, with a listener that records the user's answer. */
    static class Offer implements UpgradeInfoProvider, UpgradeClient.Listener {
        /**
         * A forced offer is still shown for 1.10.0 after the same version was declined through the
         * optional offer.
         */
        final boolean force;
        /**
         * One entry per button click, in click order.
         */
        final List<String> answers = new ArrayList<>();

        Offer(boolean force) {
            this.force = force;
        }

        /**
         * 1.10.0 is newer than the installed 1.9.9 only when the parts are compared as numbers (10
         * > 9); compared as text it would rank lower.
         */
        public String getNewVersionName() {
            return "1.10.0";
        }

        public String getMsg() {
            return "";
        }

        public boolean isForceUpgrade() {
            return force;
        }

        public String getApkDownloadUrl() {
            // Read back from the download service's url extra to show that accepting starts the
            // download.
            return "http://127.0.0.1:8107/app.apk";
        }

        /**
         * Returning false lets UpgradeClient go on and show its own dialog.
         */
        public boolean interceptUpgrade(UpgradeInfoProvider info, Config config) {
            return false;
        }

        public void onUpgradeAccepted(UpgradeInfoProvider info) {
            answers.add("accepted");
        }

        public void onUpgradeDeclined(UpgradeInfoProvider info) {
            answers.add("declined");
        }
    }

    private AlertDialog check(Offer offer) {
        // Sets the installed version that the package manager reports to 1.9.9, so 1.10.0 counts
        // as newer.
        shadowOf(host.application.getPackageManager()).getInternalMutablePackageInfo(host.application.getPackageName())
                .versionName = "1.9.9";
        // Clears the remembered dialog, so a null result means this call showed none and not that
        // an earlier dialog is missing.
        ShadowAlertDialog.reset();
        new UpgradeClient.Builder().activity(host.activity).listener(offer).build()
                .checkUpgrade(offer, new Config().smallIcon(R.mipmap.ic_launcher).startDownloadMsg("开始下载"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // Button handlers may post work to the main looper, so the looper is idled before the
        // caller checks the answers.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upgradeOffersNewerVersionsUntilDeclinedUnlessForced() {
        Offer optional = new Offer(false);
        AlertDialog dialog = check(optional);
        assertEquals("发现新版本：1.10.0，是否更新?", shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[declined]", optional.answers.toString());
        // The same optional offer, checked again after the decline, must show no dialog.
        assertNull(check(optional));

        Offer forced = new Offer(true);
        click(check(forced), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[accepted]", forced.answers.toString());
        // The accepted forced offer starts a service whose url extra is the offer's APK URL.
        assertEquals("http://127.0.0.1:8107/app.apk",
                shadowOf(host.application).getNextStartedService().getStringExtra("url"));
    }

    @Test
    public void compareVersionComparesEachNumber() {
        // Parts are compared as numbers: 10 against 9 decides the first two cases, and a missing
        // part counts as 0, so 2.3 equals 2.3.0.
        assertTrue(VersionUtils.compareVersion("1.10.0", "1.9.9") > 0);
        assertTrue(VersionUtils.compareVersion("1.9.9", "1.10.0") < 0);
        assertEquals(0, VersionUtils.compareVersion("2.3", "2.3.0"));
    }
}
