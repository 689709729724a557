/*
 * Wraps a ResponseBody so that reading through source() reports download progress to a
 * ProgressListener. Content type and length come straight from the wrapped body.
 */
package com.evsavel.toolkit.lib.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

@SuppressWarnings(value = "unused")
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody,
                                ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Created lazily and only once, so repeated source() calls share one buffered source and
        // one running total. A new wrapper would restart the count from zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }

        return bufferedSource;
    }

    private Source wrapSource(Source source) {

        return new ForwardingSource(source) {
            long totalRead = 0L; // read用于进度

            @Override
            public long read(Buffer sink,
                             long byteCount) throws IOException {
                long readSize = super.read(sink, byteCount);
                // The end-of-stream value -1 is not added to the total. The final call repeats the
                // last total with done true, and a contentLength of -1 for unknown length is
                // passed through unchanged.
                totalRead += readSize != -1 ? readSize : 0;
                listener.onProgress(totalRead,
                        responseBody.contentLength(), readSize == -1L);
                return readSize;
            }
        };

    }
}
