/*
 * WeChat settings: appId is used for SDK registration, and apiKey only for signing and checkSign.
 */
package com.evsavel.pay.wechat;

public class WechatPayConfig {
	public String appId;
	public String apiKey;
}
