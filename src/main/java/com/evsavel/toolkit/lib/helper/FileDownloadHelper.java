/*
 * Downloads a URL synchronously with a caller-supplied OkHttpClient and streams the body into a
 * file, reporting progress through Callback. A Req bundles the url, the target directory and the
 * file name. download validates each of them, creates the directory when needed, and reports
 * problems through onFailure instead of throwing. The method blocks the calling thread for the
 * whole transfer and is synchronized on the instance, so downloads through getInstance run one at
 * a time. Every callback runs on the calling thread.
 */
package com.evsavel.toolkit.lib.helper;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadHelper {
    private static final String logTag = FileDownloadHelper.class.getSimpleName();

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    volatile static FileDownloadHelper instance = null;

    public static class Req {
        File dir;
        String url;
        String fileName;

        public Req(String url, File dir, String fileName) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
        }
    }


    public interface Callback {
        void onStart(Req req);

        void onSuccess(File target);

        void onFailure(Throwable t);
    }


    public static FileDownloadHelper getInstance() {
        if (instance == null) {
            synchronized (FileDownloadHelper.class) {
                if (instance == null) {
                    instance = new FileDownloadHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Checks run in order: req, dir (created with mkdirs if absent), url, then fileName. Each
     * failed check calls onFailure and returns before onStart is called.
     */
    public synchronized void download(Req req, Callback callback, OkHttpClient okHttpClient) {

        if (req == null) {
            callback.onFailure(new Exception("req is null!"));
            return;
        }

        File destDir = req.dir;
        String url = req.url;
        String fileName = req.fileName;

        if (destDir == null) {
            callback.onFailure(new Exception("dir is null!"));
            return;
        }

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // Checks existence again because mkdirs can fail, for example when the parent is not
        // writable.
        if (!destDir.exists()) {
            callback.onFailure(new Exception("Can not make dir:" + destDir));
            return;
        }

        if (TextUtils.isEmpty(url)) {
            callback.onFailure(new Exception("url is null or empty! url = " + url));
            return;
        }

        if (TextUtils.isEmpty(fileName)) {
            callback.onFailure(new Exception("fileName is null or empty! fileName = " + fileName));
            return;
        }

        // 根据Url存放到本地文件
        File destFile = new File(destDir, fileName);

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // onStart fires only after every check passed, just before the blocking network call.
            callback.onStart(req);
            Response response = okHttpClient.newCall(request).execute();
            // A non-2xx response closes the body and reports its status code without creating the
            // file.
            if (!response.isSuccessful()) {
                response.close();
                callback.onFailure(new Exception("download failed! code = " + response.code()));
                return;
            }

            // Copies in 2 KB chunks. FileOutputStream replaces an existing file of the same name
            // rather than appending to it.
            byte[] buf = new byte[2048];
            int len = 0;
            is = response.body().byteStream();
            fos = new FileOutputStream(destFile);
            // 写入本地
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();

            callback.onSuccess(destFile);
        } catch (Exception e) {
            callback.onFailure(e);
        } finally {
            // Errors while closing are also sent to onFailure, which can follow an earlier
            // onSuccess or onFailure for the same request.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                callback.onFailure(e);
            }

            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                callback.onFailure(e);
            }
        }
    }
}
