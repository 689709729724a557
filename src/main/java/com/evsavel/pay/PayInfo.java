/*
 * Mutable request bag: WechatPay reads the WeChat fields, while Alipay reads activity, orderInfo
 * and showLoading.
 */
package com.evsavel.pay;

import android.app.Activity;

public class PayInfo {
	public Activity activity;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String sign;
	public String packageValue = "Sign=WXPay";
	public boolean showLoading = true;

	public String orderInfo;
}
