/*
 * Appends timestamped text entries to files in the app's "log" directory on one background thread.
 * init must run first to store the context; until then writeLog drops every entry. The single
 * executor runs tasks in submission order, so entries reach each file in the order writeLog was
 * called. The caller returns before the write actually happens.
 */
package com.evsavel.toolkit.lib.helper;

import android.content.Context;
import android.text.TextUtils;

import com.evsavel.toolkit.lib.util.StdFileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiskLogHelper {
    private static final String logTag = DiskLogHelper.class.getSimpleName();

    /**
     * One worker thread runs every append, so entries written to the same file do not interleave.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    /**
     * Skips empty content and any call made before init. fileName is resolved inside the log
     * directory.
     */
    public static synchronized void writeLog(final String content, final String fileName) {
        if (appContext == null || appContext.getApplicationContext() == null
                || TextUtils.isEmpty(content)) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Date curDate = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                StringBuilder sb = new StringBuilder();
                sb.append("==============" + "\n");
                // The millisecond remainder is appended after the formatted time with no padding,
                // so 7 ms prints as 7, not 007.
                sb.append(formatter.format(curDate) + " " + String.valueOf(curDate.getTime() % 1000) + "\n");
                sb.append(content + "\n");

                File logFileDir = StdFileUtils.getDir(appContext.getApplicationContext(), "log");
                File logFile = new File(logFileDir, fileName);

                PrintWriter writer = null;
                try {
                    // FileWriter in append mode keeps earlier entries. A failure is only printed,
                    // and that entry is lost.
                    writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
                    writer.append(sb.toString());
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
