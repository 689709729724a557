/*
 * Wraps Retrofit callbacks for bodies of type CodeDataMsg and passes them into the shared
 * NetworkCallback flow only while the Context is alive. When the Context is dead, the raw call
 * goes to onCallResponse or onCallFailed instead. A non-null body is routed by its code: "0" goes
 * to onSuccessData and any other value goes to onErrorCode. Errors become a toast with a message
 * from NetworkUtils.getErrorMessage, and onFinish does nothing.
 */
package com.evsavel.toolkit.lib.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evsavel.toolkit.lib.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 此回调适用于请求接口返回的数据结构为为类 CodeDataMsg（或是为CodeDataMsg的子类）
 * 注意：如果你的Activity中没有上下文及相关属性，那么你不要用此回调！
 */
@SuppressWarnings(value = "unused")
public abstract class CodeDataMsgCallback<T> extends NetworkCallback<CodeDataMsg<T>> {

    protected Context context;

    public CodeDataMsgCallback(Context context) {
        this.context = context;
    }

    /**
     * 如果你需要更多处理时请调用此方法，在此方法中进行自己的处理？
     * 注意：当Activity无效时，不会回调onSuccessData、onFinish等方法；而是会回调此方法！
     */
    protected void onCallResponse(Call<CodeDataMsg<T>> call,
                                  Response<CodeDataMsg<T>> response) {
    }

    /**
     * 如果你需要更多处理时请调用此方法，在此方法中进行自己的处理？
     * 注意：当Activity无效时，不会回调onFinish等方法；而是会回调此方法！
     */
    protected void onCallFailed(Call<CodeDataMsg<T>> call, Throwable t) {

    }

    @Override
    public void onResponse(Call<CodeDataMsg<T>> call,
                           Response<CodeDataMsg<T>> response) {
        this.call = call;
        // A null Context or a finishing Activity skips every parent hook, including onSuccess,
        // onError and onFinish, so subclass code that touches views never runs. The call is stored
        // before this check so it is available either way.
        if (!isContextAlive()) {
            onCallResponse(call, response);
            return;
        }

        super.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<CodeDataMsg<T>> call, Throwable t) {
        this.call = call;
        if (!isContextAlive()) {
            onCallFailed(call, t);
            return;
        }

        super.onFailure(call, t);
    }

    @Override
    public void onFinish(String url) {

    }

    /**
     * Reached only from NetworkCallback.onResponse with a non-null body. If either abstract
     * handler throws, the exception is wrapped in a ParseDataException and delivered to onError.
     */
    @Override
    public void onSuccess(String url, CodeDataMsg<T> data) {
        String code = data.getCode();
        if (isSuccessCode(code)) {
            onSuccessData(url, data);
        } else {
            onErrorCode(url, code, data);
        }
    }

    public abstract void onSuccessData(String url, CodeDataMsg<T> data);

    public abstract void onErrorCode(String url, String code, CodeDataMsg<T> data);

    @Override
    public void onError(String url, Throwable e) {
        String errMsg = NetworkUtils.getErrorMessage(e);
        ToastUtils.showToast(context, errMsg);
    }

    /**
     * 根据返回判断是否请求成功
     */
    protected boolean isSuccessCode(String code) {
        // TextUtils.equals treats a null code as different from "0", so a body with no code goes
        // to onErrorCode.
        return TextUtils.equals(code, "0");
    }

    /**
     * Context是否有效
     */
    protected boolean isContextAlive() {
        // A plain application Context counts as alive whenever it is non-null. Only an Activity
        // can be judged dead, through isFinishing.
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }
}
