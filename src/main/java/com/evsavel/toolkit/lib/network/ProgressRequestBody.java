/*
 * An OkHttp request body that streams a file and reports upload progress to a ProgressListener
 * after every chunk written. Length comes from the file and type from the constructor.
 */
package com.evsavel.toolkit.lib.network;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

@SuppressWarnings(value = "unused")
public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final MediaType mediaType;
    private final ProgressListener listener;

    private final static int BUFFER_SIZE = 2048;

    public ProgressRequestBody(File file,
                               MediaType mediaType,
                               ProgressListener listener) {
        this.file = file;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long total = 0;
            long read;

            // Each pass moves at most 2048 bytes into the sink and flushes, so progress follows
            // what was written. For a 5000-byte file the listener gets 2048, 4096, then 5000 with
            // done true. An empty file never calls the listener, and listener must be non-null.
            while ((read = source.read(sink.buffer(), BUFFER_SIZE)) != -1) {
                total += read;
                sink.flush();
                long length = contentLength();
                listener.onProgress(total, length, total == length);
            }
        } finally {
            // The file source is closed even when reading or the listener throws.
            Util.closeQuietly(source);
        }
    }
}
