/*
 * Sends a WeChat payment request through the WeChat SDK and computes its MD5 signature. The
 * constructor registers the app id with the SDK and passes it to WechatActivity. pay stores the
 * caller's callback in WechatActivity, builds a PayReq from PayInfo, logs whether the supplied
 * sign matches a locally computed one, and sends the request. The result normally arrives later
 * through WechatActivity, except when sendReq fails.
 */
package com.evsavel.pay.wechat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evsavel.pay.PayCallback;
import com.evsavel.pay.PayInfo;
import com.evsavel.pay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WechatPay {
	private final String TAG = WechatPay.class.getSimpleName();

	private Context mContext;
	private WechatPayConfig mConfig;
	private IWXAPI api;

	public WechatPay(Context context, WechatPayConfig config) {
		this.mContext = context.getApplicationContext();
		this.mConfig = config;

		WechatActivity.setAppId(this.mConfig.appId);
		api = WXAPIFactory.createWXAPI(this.mContext, this.mConfig.appId);
		api.registerApp(this.mConfig.appId);
	}

	private static String toHex(byte[] buffers) {
		StringBuffer sb = new StringBuffer("");
		for (int offset = 0, bufflen = buffers.length; offset < bufflen; offset++) {
			// Bytes are signed, so -1 becomes 255, giving "ff"; values below 16 get a leading
			// zero, so 10 gives "0a". Each byte yields two lowercase hex digits.
			int i = buffers[offset];
			if (i < 0)
				i += 256;
			if (i < 16)
				sb.append("0");
			sb.append(Integer.toHexString(i));
		}

		return sb.toString();
	}

	private static String md5(String data) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(data.getBytes());
			return toHex(md5.digest());

		} catch (NoSuchAlgorithmException e) {
			// Returns null if the platform lacks MD5, and sign passes that null through unchanged.
			return null;
		}
	}

	public static String sign(WechatPayConfig config, PayInfo payInfo) {
		// Fields are joined in alphabetical key order with the API key appended last; Java string
		// concatenation turns a null field into the text "null".
		String signStr = "appid=" + config.appId + "&noncestr=" + payInfo.nonceStr
				+ "&package=" + payInfo.packageValue +
				"&partnerid=" + payInfo.partnerId +
				"&prepayid=" + payInfo.prepayId +
				"&timestamp=" + payInfo.timeStamp + "&key=" + config.apiKey;
		String sign = md5(signStr);
		if (sign != null) {
			// The 32-character hex digest is upper-cased, so "0a" becomes "0A".
			sign = sign.toUpperCase();
		}
		return sign;
	}

	public void pay(PayInfo info, PayCallback callback) {
		// Stored before sending so that WechatActivity can find it when the response comes back.
		WechatActivity.setCallback(callback);

		PayReq req = new PayReq();
		req.appId = this.mConfig.appId;
		req.nonceStr = info.nonceStr;
		req.packageValue = info.packageValue;
		req.partnerId = info.partnerId;
		req.prepayId = info.prepayId;
		req.sign = info.sign;
		req.timeStamp = info.timeStamp;
		Log.d(TAG, "pay:"
				+ "appId=" + req.appId
				+ ", nonceStr=" + req.nonceStr
				+ ", packageValue=" + req.packageValue
				+ ", partnerId=" + req.partnerId
				+ ", prepayId=" + req.prepayId
				+ ", sign=" + req.sign
				+ ", timeStamp=" + req.timeStamp
		);

		checkSign(info);

		boolean sendResult = this.api.sendReq(req);
		// A false sendReq reports STATUS_FAIL at once, with no payResp.
		if (!sendResult && callback != null) {
			PayResult result = new PayResult();
			result.status = PayResult.STATUS_FAIL;
			callback.onResult(result);
		}
	}

	private boolean checkSign(PayInfo info) {
		// With no apiKey configured, the check passes without computing a signature.
		if (TextUtils.isEmpty(mConfig.apiKey)) {
			return true;
		}

		String sign = sign(mConfig, info);
		boolean isSign = TextUtils.equals(info.sign, sign);

		Log.d(TAG, "checkSign:" + isSign);
		return isSign;
	}
}
