/*
 * Receives byte-progress reports from ProgressRequestBody and ProgressResponseBody.
 */
package com.evsavel.toolkit.lib.network;

@SuppressWarnings(value = "unused")
public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
