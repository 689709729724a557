package com.evsavel.toolkit.lib.update;

import com.evsavel.toolkit.lib.network.ProgressListener;

import java.io.File;

/**
 * 文件下载的监听器
 */
public interface FileDownloadListener extends ProgressListener {

    /**
     * 开始下载
     */
    void onDownloadStart();

    /**
     * 下载完成
     */
    void onDownloadComplete(File file);

    /**
     * 下载失败
     */
    void onDownloadFailed(Throwable t);
}
