/*
 * Tests the network layer against a loopback server and by direct calls: how CodeDataMsgCallback
 * sorts responses by code and HTTP status, how failures become toasts and onError, how progress
 * bodies report, and how cookies are merged and filtered. Recorder logs each callback it reaches
 * and flags done on the last one, which call() awaits after enqueueing the Retrofit call.
 */
package com.evsavel.toolkit.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evsavel.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * The whole path is a parameter, resolved against the test server's base URL.
     */
    interface Api {
        @GET("{path}")
        Call<CodeDataMsg<String>> get(@Path("path") String path);
    }

    /** Records which callbacks a response reaches. */
    static class Recorder extends CodeDataMsgCallback<String> {
        final List<String> calls = new ArrayList<>();
        /**
         * Written by the final callback and polled by Host.await, so it is volatile.
         */
        volatile boolean done;

        Recorder(Context context) {
            super(context);
        }

        @Override
        public void onSuccessData(String url, CodeDataMsg<String> data) {
            calls.add("success " + data.getData());
        }

        @Override
        public void onErrorCode(String url, String code, CodeDataMsg<String> data) {
            calls.add("code " + code + " " + data.getMsg());
        }

        @Override
        public void onError(String url, Throwable e) {
            // super runs first so the base class's own error handling, such as its toast, still
            // happens.
            super.onError(url, e);
            calls.add("error");
        }

        @Override
        public void onFinish(String url) {
            calls.add("finish");
            done = true;
        }

        /**
         * Overridden to show when the base class hands a response here instead of to the data
         * callbacks; the test with a finished activity reaches only this.
         */
        @Override
        protected void onCallResponse(Call<CodeDataMsg<String>> call, retrofit2.Response<CodeDataMsg<String>> response) {
            calls.add("dead response");
            done = true;
        }
    }

    private final Host host = new Host();

    private List<String> call(Api api, String path, Context context) throws Exception {
        Recorder recorder = new Recorder(context);
        // enqueue is asynchronous, so the calls are read only after done is set.
        api.get(path).enqueue(recorder);
        Host.await(() -> recorder.done);
        return recorder.calls;
    }

    @Test
    public void callbacksDispatchOnCodeAndHttpStatus() throws Exception {
        HttpServer server = Host.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            // ok answers code 0 with data; every other path answers code 1001 without data, and
            // down also gets HTTP 500.
            String json = path.equals("/ok") ? "{\"code\":\"0\",\"data\":\"d\",\"msg\":\"ok\"}" : "{\"code\":\"1001\",\"msg\":\"no\"}";
            Host.reply(exchange, path.equals("/down") ? 500 : 200, json.getBytes("UTF-8"));
        });
        try {
            Api api = RetrofitUtils.newRetrofitBuilder().baseUrl(Host.url(server, "/")).build().create(Api.class);
            assertEquals("[success d, finish]", call(api, "ok", host.activity).toString());
            assertEquals("[code 1001 no, finish]", call(api, "bad", host.activity).toString());
            // A 500 goes to onError whatever its body, then onFinish.
            assertEquals("[error, finish]", call(api, "down", host.activity).toString());
            assertEquals("访问数据失败，请检查网络", ShadowToast.getTextOfLatestToast());

            // With a finished activity the response goes only to onCallResponse, with neither data
            // callbacks nor onFinish.
            android.app.Activity closing = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            closing.finish();
            assertEquals("[dead response]", call(api, "ok", closing).toString());
        } finally {
            // Stopped with no delay so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void failuresReachOnErrorUnlessARepeatedRequest() {
        Recorder recorder = new Recorder(host.activity);
        // onFailure is called directly, with no call object; each failure type shows its own
        // toast.
        recorder.onFailure(null, new ConnectException("refused"));
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        recorder.onFailure(null, new java.net.SocketTimeoutException());
        assertEquals("请求超时", ShadowToast.getTextOfLatestToast());
        // A failure tagged as a repeated request reaches neither onError nor onFinish, so only two
        // error-finish pairs are recorded.
        recorder.onFailure(null, new Exception(NetworkCallback.REPEAT_REQUEST_TAG));
        assertEquals("[error, finish, error, finish]", recorder.calls.toString());
    }

    @Test
    public void progressBodiesReportDoneAtTheEnd() throws Exception {
        final List<String> progress = new ArrayList<>();
        ProgressListener listener = (current, total, done) -> progress.add(current + "/" + total + (done ? " done" : ""));
        // 5000 zero bytes are read through the progress wrapper in full.
        ResponseBody body = new ProgressResponseBody(ResponseBody.create(MediaType.parse("text/plain"), new byte[5000]), listener);
        assertEquals(5000, body.bytes().length);
        assertEquals("5000/5000 done", progress.get(progress.size() - 1));
        // More than one report shows progress is reported while reading, with done only on the
        // last.
        assertTrue(progress.size() > 1);

        progress.clear();
        File upload = File.createTempFile("upload", ".bin");
        Files.write(upload.toPath(), new byte[5000]);
        Buffer sent = new Buffer();
        new ProgressRequestBody(upload, MediaType.parse("application/octet-stream"), listener).writeTo(sent);
        assertEquals(5000, sent.size());
        // Writing the file goes in 2048-byte steps: 2048, 4096, then the last 904 bytes bring it
        // to 5000 with done.
        assertEquals("[2048/5000, 4096/5000, 5000/5000 done]", progress.toString());
    }

    @Test
    public void cookiesMergeByNameAndDropInvalidCharacters() {
        Cookie a1 = Cookie.parse(okhttp3.HttpUrl.parse("https://example.com/"), "a=1");
        Cookie a2 = Cookie.parse(okhttp3.HttpUrl.parse("https://example.com/"), "a=2");
        Cookie b = Cookie.parse(okhttp3.HttpUrl.parse("https://example.com/"), "b=3");
        List<Cookie> initial = new ArrayList<>(Arrays.asList(a1));
        // The first cookie of a name wins: a=2 is dropped, b is appended, and the initial list
        // itself is changed and returned.
        List<Cookie> merged = CookieUtils.mergeCookies(initial, Arrays.asList(a2, b));
        assertSame(initial, merged);
        assertEquals(Arrays.asList(a1, b), merged);
        // A null initial list yields a list of just the new cookies.
        assertEquals(Arrays.asList(b), CookieUtils.mergeCookies(null, Arrays.asList(b)));

        Cookie badValue = new Cookie.Builder().domain("example.com").name("c").value("中文").build();
        Cookie badName = new Cookie.Builder().domain("example.com").name("名").value("v").build();
        // Cookies with a non-ASCII name or value are removed and the rest kept in order.
        assertEquals(Arrays.asList(b), CookieUtils.removeInvalidCookies(new ArrayList<>(Arrays.asList(badValue, b, badName))));
        // A space is allowed in a value but not in a name.
        assertTrue(CookieUtils.isValidValue("with space") && !CookieUtils.isValidName("with space"));
    }
}
