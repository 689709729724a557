/*
 * Receives WeChat SDK callbacks and forwards a payment response to the PayCallback stored by
 * WechatPay.pay. State is shared through static fields: WechatPay's constructor sets appId and
 * each pay call sets callback, so both must run before this activity is created. onCreate hands
 * the launching intent to the SDK, which calls onReq or onResp. onResp maps the pay error code to
 * a PayResult status and always finishes the activity.
 */
package com.evsavel.pay.wechat;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.evsavel.pay.PayCallback;
import com.evsavel.pay.PayResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatActivity extends Activity implements IWXAPIEventHandler {
	private final String tag = getClass().getSimpleName();

	private static String appId;
	/**
	 * Holds at most one pending callback; handlePayResult clears it after use, so a second
	 * response for the same payment reaches no one.
	 */
	private static PayCallback callback;
	static void setAppId(String appId) {
		WechatActivity.appId = appId;
	}

	static void setCallback(PayCallback callback) {
		WechatActivity.callback = callback;
	}

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(tag, "onCreate:" + appId);
		api = WXAPIFactory.createWXAPI(this, appId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Log.d(tag, "onReq:" + baseReq.getType());
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Non-payment responses are ignored, but the activity finishes in every case.
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			handlePayResult((PayResp)baseResp);
		}
		finish();
	}

	private void handlePayResult(PayResp resp) {
		PayResult payResult = new PayResult();
		Log.d(tag, "handlePayResult:" + resp.errCode + ", " + resp.errStr);
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				payResult.status = PayResult.STATUS_SUCCESS;
				break;
			// Every code other than ERR_OK and ERR_USER_CANCEL counts as failure.
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				payResult.status = PayResult.STATUS_CANCEL;
				break;
			default:
				payResult.status = PayResult.STATUS_FAIL;
				break;
		}
		payResult.payResp = resp;
		if (callback != null) {
			callback.onResult(payResult);
		}
		callback = null;
	}
}
