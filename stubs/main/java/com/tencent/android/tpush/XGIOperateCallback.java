/*
 * Stand-in for Tencent push's XGIOperateCallback (the Tencent push SDK is not served by any
 * registry).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
