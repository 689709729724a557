/*
 * Base Retrofit Callback that turns every response or failure into a fixed hook sequence. A
 * successful response with a non-null body calls onDataReceived then onSuccess. Otherwise
 * onErrorReceived then onError receive an exception describing the problem. onFinish runs
 * afterwards, except for failures tagged with REPEAT_REQUEST_TAG, which produce no hooks at all.
 * The URL given to each hook comes from the call, the latest call is kept in call, and exceptions
 * thrown by hooks never escape.
 */
package com.evsavel.toolkit.lib.network;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings(value = "unused")
public abstract class NetworkCallback<T> implements Callback<T> {

    /**
     * 原始的call对象
     */
    protected Call<T> call;

    /**
     * 标志上次的请求为重复请求（此类请求将不会回调该方法），用于异常信息中
     */
    public static String REPEAT_REQUEST_TAG = "repeat_request";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        this.call = call;
        String url = getUrl(call);

        try {
            // A non-2xx response becomes an error carrying the status code. A 404, for example,
            // gives "response is not successful!HTTP status code=404".
            if (response == null || !response.isSuccessful()) { // 请求失败
                if (response != null) {
                    notifyError(url, new Exception("response is not successful!HTTP status code=" + response.code()));
                } else {
                    notifyError(url, new Exception("response is null!"));
                }
            } else { // 请求成功
                T body = response.body();
                if (body != null) { // 请求有数据
                    // An exception from onDataReceived prevents onSuccess from running. Anything
                    // thrown by either hook, whether a parse error or subclass logic, is wrapped
                    // in ParseDataException with the cause kept in realException.
                    try {
                        onDataReceived(url, body);
                        onSuccess(url, body);
                    } catch (Exception ep) {// 解析服务器返回的json数据时程序异常
                        ep.printStackTrace();
                        ParseDataException ppe = new ParseDataException();
                        ppe.realException = ep;
                        notifyError(url, ppe);
                    }
                } else { // 请求无数据
                    notifyError(url, new Exception("response body is null!"));
                }
            }
        } catch (Exception e) {
            notifyError(url, e);
        }

        // Runs once per onResponse, whichever branch was taken.
        notifyFinish(url);
    }

    private String getUrl(Call<T> call) {
        // Falls back to "" when the call, its request or its URL is missing.
        String url = "";
        if (call != null && call.request() != null &&
                call.request().url() != null) {
            url = call.request().url().toString();
        }

        return url;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        this.call = call;
        // A failure with this message skips both onError and onFinish, so callers see nothing at
        // all for it.
        if (t != null && TextUtils.equals(REPEAT_REQUEST_TAG, t.getMessage())) {
            return;
        }

        String url = getUrl(call);
        notifyError(url, t);
        notifyFinish(url);
    }

    /**
     * 网络错误
     */
    private void notifyError(String url, Throwable e) {
        // If onErrorReceived throws, onError is skipped, and any Throwable is swallowed.
        // notifyFinish catches only Exception.
        try {
            onErrorReceived(url, e);
            onError(url, e);
        } catch (Throwable ignore) {

        }
    }

    /**
     * 网络请求结束
     */
    private void notifyFinish(String url) {
        try {
            onFinish(url);
        } catch (Exception ignore) {

        }
    }

    /**
     * 网络请求结束，不管是服务器响应缺失数据还是请求成功
     */
    public abstract void onFinish(String url);

    /**
     * 请求成功并返回原始数据，无论是否服务器有返回异常信息-errMsg或错误码-code
     */
    public abstract void onSuccess(String url, T data);

    /**
     * 网络或程序遇到错误
     */
    public abstract void onError(String url, Throwable t);

    /**
     * 数据回调
     */
    protected void onDataReceived(String url, T data) {
    }

    /**
     * 当程序或网络遇到错误时回调此方法，您可以重写该方法
     */
    protected void onErrorReceived(String url, Throwable t) {
    }

    /**
     * 分析返回的json时程序异常，通常为try-catch捕获到的异常
     */
    public static class ParseDataException extends Exception {
        public Exception realException;
    }
}
