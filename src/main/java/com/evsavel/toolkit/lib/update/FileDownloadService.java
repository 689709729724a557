/*
 * Runs a file download on the IntentService worker thread. start() packs a Config and a URL into
 * an intent, and onHandleIntent names the file after the URL's last path segment and saves it
 * under files/download through FileDownloadHelper. It shows an ongoing notification when the
 * download starts and, on success, opens the package installer through a FileProvider URI. The
 * notification is cancelled after download() returns.
 */
package com.evsavel.toolkit.lib.update;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.evsavel.toolkit.lib.helper.FileDownloadHelper;

import java.io.File;
import java.io.Serializable;

import okhttp3.OkHttpClient;

/**
 * Downloads a file into the app's download folder, with a notification while it runs, then opens
 * the package installer on it.
 */
public class FileDownloadService extends IntentService {

    private static final String TAG = FileDownloadService.class.getSimpleName();
    private static final String EXTRA_CONFIG = "config";
    private static final String EXTRA_URL = "url";
    private static final String CHANNEL_ID = "file_download";
    /**
     * A single fixed id, so a second download's notification replaces the first instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Travels inside the intent as a Serializable extra, so its fields must stay serializable;
     * setters return this for chaining, as in new
     * Config().smallIcon(icon).downloadingMessage(text).
     */
    public static class Config implements Serializable {
        private int smallIcon;
        private String downloadingMessage;

        public Config smallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Config downloadingMessage(String downloadingMessage) {
            this.downloadingMessage = downloadingMessage;
            return this;
        }
    }

    public static void start(Context context, Config config, String url) {
        Intent intent = new Intent(context, FileDownloadService.class);
        intent.putExtra(EXTRA_CONFIG, config);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    public FileDownloadService() {
        super(FileDownloadService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Config config = (Config) intent.getSerializableExtra(EXTRA_CONFIG);
        String url = intent.getStringExtra(EXTRA_URL);
        // A URL ending in /files/app.apk gives the file name app.apk; a null URL leaves both null.
        String fileName = url == null ? null : Uri.parse(url).getLastPathSegment();
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        FileDownloadHelper.Req req = new FileDownloadHelper.Req(url, new File(getFilesDir(), "download"), fileName);
        FileDownloadHelper.getInstance().download(req, new FileDownloadHelper.Callback() {
            @Override
            public void onStart(FileDownloadHelper.Req req) {
                // Channels exist from Android O on; the downloading message also serves as the
                // channel name, and low importance keeps the notification silent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            config.downloadingMessage, NotificationManager.IMPORTANCE_LOW));
                }
                // setProgress(0, 0, true) draws an indeterminate bar, and setOngoing keeps the
                // user from swiping the notification away while the download runs.
                manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(FileDownloadService.this, CHANNEL_ID)
                        .setSmallIcon(config.smallIcon)
                        .setContentTitle(config.downloadingMessage)
                        .setProgress(0, 0, true)
                        .setOngoing(true)
                        .build());
            }

            @Override
            public void onSuccess(File target) {
                // getUriForFile throws IllegalArgumentException unless a FileProvider with this
                // authority, the package name plus .fileprovider, covers the file's folder.
                Uri uri = FileProvider.getUriForFile(FileDownloadService.this, getPackageName() + ".fileprovider", target);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service, and the
                // read grant lets the installer open the content URI.
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, APK_TYPE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure is only logged, and no installer opens.
                Log.e(TAG, "download failed: " + t.getMessage(), t);
            }
        }, new OkHttpClient());
        manager.cancel(NOTIFICATION_ID);
    }
}
