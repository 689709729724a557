/*
 * React Native bridge module that exposes Umeng sharing, WeChat Pay and Alipay to JavaScript. The
 * constructor reads the WeChat app id from SocialUtils and creates an IWXAPI for install checks
 * plus a WechatPay, whose constructor also registers the id with the SDK. Share, WeChat Pay and
 * Alipay outcomes all leave as the same device event, RNSocialResponse. They are told apart by its
 * type field and carry a status taken from PayResult's codes. JS platform integers are translated
 * to SHARE_MEDIA by parsePlatform and back by deparsePlatform.
 */
package com.evsavel.social;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.evsavel.pay.PayCallback;
import com.evsavel.pay.PayInfo;
import com.evsavel.pay.PayResult;
import com.evsavel.pay.alipay.Alipay;
import com.evsavel.pay.alipay.AlipayConfig;
import com.evsavel.pay.wechat.WechatPay;
import com.evsavel.pay.wechat.WechatPayConfig;
import com.evsavel.social.utils.SocialUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

public class RNSocialManagerModule extends ReactContextBaseJavaModule {

    private static final String TAG = "RNSocialManagerModule";
    /**
     * Single event name for every result sent to JS; the constants below are the values of its
     * type field.
     */
    private static final String RN_PAY_RESP = "RNSocialResponse";
    private static final String RN_PAY_RESP_PAY = "PayResponse";
    private static final String RN_PAY_RESP_ALIPAY = "AlipayResponse";
    private static final String RN_PAY_RESP_SHARE = "ShareResponse";
    /**
     * Error text passed as the first callback argument by isWXAppInstalled.
     */
    private static final String NOT_REGISTERED = "registerApp required.";
    /**
     * The declared order matches the integers parsePlatform accepts, Sina 0 through TencentWb 6;
     * Sms and Email have no case there, so their numbers fall to WEIXIN.
     */
    enum Platform {
        Sina,           // 新浪微博
        WechatSession,  // 微信好友
        WechatTimeLine, // 微信朋友圈
        WechatFavorite, // 个人微信收藏
        QQ,             // QQ好友
        Qzone,          // QQ空间
        TencentWb,      // 腾讯微博
        Sms,            // 短信
        Email
    }

    private WechatPay mWechatPay;
    private IWXAPI mIWXAPI = null;
    private final ReactApplicationContext mReactContext;
    private String mWechatAppId;

    public RNSocialManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mWechatAppId = SocialUtils.weixinAppId;
        // The third argument to createWXAPI is the SDK's signature-check flag.
        mIWXAPI = WXAPIFactory.createWXAPI(mReactContext.getApplicationContext(), mWechatAppId, true);
		WechatPayConfig wechatConfig = new WechatPayConfig();
		wechatConfig.appId = mWechatAppId;
		// Building WechatPay here registers the app id and sets WechatActivity's app id before any
		// pay call.
		mWechatPay = new WechatPay(mReactContext.getApplicationContext(), wechatConfig);
    }

    /**
     * Example: a successful WEIXIN_CIRCLE share emits type "ShareResponse", platform 2, status 0.
     */
    private void reportEventToRN(SHARE_MEDIA platform,  final int status) {
        WritableMap eventInfo = Arguments.createMap();
        eventInfo.putString("type", RN_PAY_RESP_SHARE);
        eventInfo.putInt("platform", deparsePlatform(platform));
        eventInfo.putInt("status", status);
        // The event is delivered to JS listeners subscribed to RNSocialResponse on the device
        // event emitter.
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(RN_PAY_RESP, eventInfo);
    }

    @ReactMethod
    public void isWXAppInstalled(final Callback callback) {
        // Follows the error-first callback style: a message when no IWXAPI exists, otherwise null
        // and the install flag.
        if (null == mIWXAPI) {
            callback.invoke(NOT_REGISTERED);
        } else {
            // 判断是否安装了微信
            boolean isWXAppInstalled = mIWXAPI.isWXAppInstalled();
            callback.invoke(null, isWXAppInstalled);
        }
    }

    /**
     * Configures the platform's keys through SocialUtils.configPlatform.
     */
    @ReactMethod
    public void registerPlaform(int platform,
                                String appID, String appSecret, String redirectUrl) {
        SocialUtils.configPlatform(platform, appID, appSecret, redirectUrl);
    }

    @ReactMethod
    public void shareWechatMiniProgram(String title, String linkUrl, String thumbUrl, String gh_id, String webUrl){
        // If the WeChat client is not installed, a toast is shown and nothing is shared or
        // reported to JS.
        UMShareAPI shareAPI = UMShareAPI.get(mReactContext);
        Activity currentActivity = getCurrentActivity();
        if (!shareAPI.isInstall(currentActivity, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(mReactContext, "请先安装微信客户端，再进行分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // linkUrl goes to the UMMin constructor, webUrl to setPath and gh_id to setUserName; the
        // target is always WEIXIN.
        UMMin umMin = new UMMin(linkUrl);
        umMin.setThumb(new UMImage(mReactContext, thumbUrl));
        umMin.setTitle(title);
        umMin.setPath(webUrl);
        umMin.setUserName(gh_id);
        new ShareAction(getCurrentActivity())
                .withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .share();
    }

    @ReactMethod
    public void shareTextMessage(int platform, String text) {
        UMShareAPI shareAPI = UMShareAPI.get(mReactContext);
        Activity currentActivity = getCurrentActivity();
        if (!shareAPI.isInstall(currentActivity, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(mReactContext, "请先安装微信客户端，再进行分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unknown platform numbers send to WEIXIN through parsePlatform's default.
        new ShareAction(getCurrentActivity())
                .withText(text)
                .setPlatform(parsePlatform(platform))
                .setCallback(shareListener)
                .share();
    }

    @ReactMethod
    public void shareWebpageMessage(int platform, String title, String description, String thumbUrl, String url) {
        UMShareAPI shareAPI = UMShareAPI.get(mReactContext);
        Activity currentActivity = getCurrentActivity();
        if (!shareAPI.isInstall(currentActivity, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(mReactContext, "请先安装微信客户端，再进行分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // url, title and description travel in UMWeb, and thumbUrl is wrapped in a UMImage as its
        // thumbnail.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(new UMImage(getCurrentActivity(), thumbUrl));
        web.setDescription(description);

        new ShareAction(getCurrentActivity())
                .withMedia(web)
                .setPlatform(parsePlatform(platform))
                .setCallback(shareListener)
                .share();
    }

    @ReactMethod
    public void shareImageMessage(int platform, String title, String description, String thumbUrl, String imageUrl) {
        UMShareAPI shareAPI = UMShareAPI.get(mReactContext);
        Activity currentActivity = getCurrentActivity();
        if (!shareAPI.isInstall(currentActivity, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(mReactContext, "请先安装微信客户端，再进行分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // imageUrl is the shared image and thumbUrl its thumbnail.
        UMImage image = new UMImage(getCurrentActivity(), imageUrl);
        image.setThumb(new UMImage(getCurrentActivity(), thumbUrl));

        new ShareAction(getCurrentActivity())
                .withMedia(image)
                .setPlatform(parsePlatform(platform))
                .setCallback(shareListener)
                .share();
    }

    /**
     * Shared by all share methods; it reuses PayResult's codes, so JS sees 0 for success, 1 for
     * error and 2 for cancel, while onStart sends nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            reportEventToRN(platform, PayResult.STATUS_SUCCESS);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            reportEventToRN(platform, PayResult.STATUS_FAIL);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            reportEventToRN(platform, PayResult.STATUS_CANCEL);
        }
    };

    @ReactMethod
    public void wechatPay(ReadableMap extras, final Callback callback) {

		// Without a WechatPay the call returns silently and no event is emitted.
		if (null == mWechatPay) {
			Log.e(TAG, "wechat api not init");
			return;
		}
		// Only keys present in extras are copied; a missing "package" leaves the default
		// "Sign=WXPay".
		PayInfo info = new PayInfo();
		if (extras.hasKey("partnerId")) {
			info.partnerId = extras.getString("partnerId");
		}
		if (extras.hasKey("prepayId")) {
			info.prepayId = extras.getString("prepayId");
		}
		if (extras.hasKey("nonceStr")) {
			info.nonceStr = extras.getString("nonceStr");
		}
		if (extras.hasKey("timeStamp")) {
			info.timeStamp = extras.getString("timeStamp");
		}
		if (extras.hasKey("sign")) {
			info.sign = extras.getString("sign");
		}
		if (extras.hasKey("package")) {
			info.packageValue = extras.getString("package");
		}
		// The outcome reaches JS as a PayResponse event, either from WechatActivity or immediately
		// when sendReq fails.
		mWechatPay.pay(info, new PayCallback() {
			@Override
			public void onResult(PayResult payResult) {
				WritableMap eventInfo = Arguments.createMap();
				eventInfo.putString("type", RN_PAY_RESP_PAY);
				// status is PayResult's code: 0 for success, 1 for fail, or 2 for a cancel mapped
				// by WechatActivity.
				eventInfo.putInt("status", payResult.status);

				if (payResult.payResp != null) {
					eventInfo.putInt("errCode", payResult.payResp.errCode);
					eventInfo.putString("errStr", payResult.payResp.errStr);
					eventInfo.putString("openId", payResult.payResp.openId);
					eventInfo.putString("transaction", payResult.payResp.transaction);
					eventInfo.putString("returnKey", payResult.payResp.returnKey);
				} else {
					// payResp is null only when sendReq returned false, so the request never
					// reached WeChat and errCode is set to -1.
					eventInfo.putInt("errCode", -1);
				}
				mReactContext
						.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
						.emit(RN_PAY_RESP, eventInfo);
			}
		});
    }

    @ReactMethod
    public void aliPay(String orderSpec, String extras){
        PayInfo info = new PayInfo();
        // Alipay.pay builds its PayTask from this activity.
        info.activity = getCurrentActivity();
        info.orderInfo = orderSpec;
        info.showLoading = true;
        // A new Alipay with a default AlipayConfig is built for each call, so sandbox stays off.
        Alipay alipay = new Alipay(new AlipayConfig());
        // This callback runs on the thread started by Alipay.pay, not on the JS or UI thread.
        alipay.pay(info, new PayCallback() {
            @Override
            public void onResult(PayResult payResult) {
                Log.d(TAG, "aliPay onPayCallback:" + payResult.alipayResult);
                WritableMap eventInfo = Arguments.createMap();
                eventInfo.putString("type", RN_PAY_RESP_ALIPAY);
                eventInfo.putInt("status", payResult.status);

                // alipayResult is null when payV2 threw, so in that case only type and status 1
                // are sent.
                if (payResult.alipayResult != null) {
                    eventInfo.putString("resultStatus", payResult.alipayResult.getResultStatus());
                    eventInfo.putString("result", payResult.alipayResult.getResult());
                    eventInfo.putString("memo", payResult.alipayResult.getMemo());
                }
                mReactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(RN_PAY_RESP, eventInfo);
            }
        });
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name through NativeModules.
        return "RNSocialManager";
    }

    /**
     * Example: 3 gives WEIXIN_FAVORITE, and any value outside 0 to 6 gives WEIXIN.
     */
    private SHARE_MEDIA parsePlatform(int platform) {
        switch (platform) {
            case 0: return SHARE_MEDIA.SINA;
            case 1: return SHARE_MEDIA.WEIXIN;
            case 2: return SHARE_MEDIA.WEIXIN_CIRCLE;
            case 3: return SHARE_MEDIA.WEIXIN_FAVORITE;
            case 4: return SHARE_MEDIA.QQ;
            case 5: return SHARE_MEDIA.QZONE;
            case 6: return SHARE_MEDIA.TENCENT;
            default: return SHARE_MEDIA.WEIXIN;
        }
    }

    /**
     * Inverse of parsePlatform for its seven targets, so QZONE gives 5; any other SHARE_MEDIA
     * reports -1.
     */
    private int deparsePlatform(SHARE_MEDIA platform) {
        switch (platform) {
            case SINA : return 0;
            case WEIXIN: return 1;
            case WEIXIN_CIRCLE: return 2;
            case WEIXIN_FAVORITE: return 3;
            case QQ: return 4;
            case QZONE: return 5;
            case TENCENT: return 6;
            default: return -1;
        }
    }
}
