/*
 * Drives the social module through the React fixture: sharing is checked before and after WeChat's
 * package is installed, WeChat pay is checked against replies built with WeChat's own SDK and
 * delivered to WechatActivity, and Alipay payment is checked by the event it emits. Results reach
 * the tests as RNSocialResponse events recorded among the JS calls, which events() filters in
 * order; the sign and result-parsing helpers are tested directly.
 */
package com.evsavel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.evsavel.Host;
import com.evsavel.host.ReactHost;
import com.evsavel.pay.PayInfo;
import com.evsavel.pay.PayResult;
import com.evsavel.pay.alipay.Alipay;
import com.evsavel.pay.wechat.WechatActivity;
import com.evsavel.pay.wechat.WechatPay;
import com.evsavel.pay.wechat.WechatPayConfig;
import com.evsavel.social.utils.SocialUtils;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNSocialManagerModuleTest {

    private final Host host = new Host();
    /**
     * Looked up by name from the fixture; if no module is named RNSocialManager the test instance
     * can't be built and every test fails.
     */
    private final RNSocialManagerModule module = host.module("RNSocialManager");

    /** The RNSocialResponse events sent to JavaScript so far. */
    private static List<ReadableMap> events() {
        // Keeps emit calls for RNSocialResponse in recording order, taking the second argument as
        // the event map; other JS calls are skipped.
        List<ReadableMap> events = new ArrayList<>();
        // Iterates under the list's monitor, since the awaiting tests call this while other
        // threads may still be running.
        synchronized (ReactHost.jsCalls) {
            for (ReactHost.JsCall call : ReactHost.jsCalls) {
                if (call.method.equals("emit") && "RNSocialResponse".equals(call.args[0])) {
                    events.add((ReadableMap) call.args[1]);
                }
            }
        }
        return events;
    }

    /**
     * Shares once of each kind: text, webpage and image with the platform numbers 1, 2 and 4 they
     * report back, and a mini program, which takes no platform argument.
     */
    private void shareEachKind() {
        module.shareTextMessage(1, "hello");
        module.shareWebpageMessage(2, "Title", "Description", "https://example.com/t.png", "https://example.com/p");
        module.shareImageMessage(4, "Title", "Description", "https://example.com/t.png", "https://example.com/i.png");
        module.shareWechatMiniProgram("Title", "https://example.com/p", "https://example.com/t.png", "gh_0123", "pages/index");
    }

    @Test
    public void sharesOnlyWhenWeChatIsInstalled() {
        final Object[] answer = new Object[1];
        // The callback's argument array is captured whole: an error slot of null and an installed
        // flag of false, with WeChat not yet on the device.
        module.isWXAppInstalled(args -> answer[0] = args);
        assertEquals("[null, false]", java.util.Arrays.toString((Object[]) answer[0]));

        shareEachKind();
        // Without WeChat each share only shows the install prompt toast and emits nothing.
        assertEquals("请先安装微信客户端，再进行分享", ShadowToast.getTextOfLatestToast());
        assertTrue(events().isEmpty());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package under WeChat's package name is what the module sees as WeChat
        // being installed.
        shadowOf(host.application.getPackageManager()).installPackage(weChat);
        shareEachKind();
        List<String> shared = new ArrayList<>();
        for (ReadableMap event : events()) {
            shared.add(event.getString("type") + " " + event.getInt("platform") + " " + event.getInt("status"));
        }
        // One success event per share in call order; the mini program reports platform 1.
        assertEquals("[ShareResponse 1 0, ShareResponse 2 0, ShareResponse 4 0, ShareResponse 1 0]", shared.toString());
        // The intent goes to WeChat's package with the page URL as its text; the webpage and the
        // mini program both share that URL.
        Intent sent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("https://example.com/p", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void registerPlaformConfiguresThePlatform() {
        // Registering the WeChat platform stores its app id where SocialUtils exposes it; the
        // secret and the last argument aren't checked.
        module.registerPlaform(SocialUtils.PLATFORM_WEIXIN, "wx0123", "secret", null);
        assertEquals("wx0123", SocialUtils.weixinAppId);
    }

    @Test
    public void wechatPayFailsWithoutWeChatAndMapsItsReplies() {
        // Reply codes 0, -2 and -1 pair index by index with the success, cancel and fail statuses.
        int[] codes = {0, -2, -1};
        int[] statuses = {PayResult.STATUS_SUCCESS, PayResult.STATUS_CANCEL, PayResult.STATUS_FAIL};
        for (int i = 0; i < codes.length; i++) {
            // Cleared each round so index 0 is this round's failure and index 1 its reply.
            ReactHost.jsCalls.clear();
            // WeChat is never installed in this test, so each request fails at once with status 1
            // and errCode -1 before any reply is sent.
            module.wechatPay(JavaOnlyMap.of("partnerId", "1900000109", "prepayId", "wx2014", "nonceStr", "n",
                    "timeStamp", "1412000000", "sign", "S"), null);
            ReadableMap failed = events().get(0);
            assertEquals("PayResponse 1 -1", failed.getString("type") + " " + failed.getInt("status") + " " + failed.getInt("errCode"));

            // WeChat's reply, built by its SDK as WeChat sends it to the app.
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            // The token marks the bundle as a message from WeChat; the reply's fields come from
            // toBundle above.
            bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
            MMessageActV2.Args args = new MMessageActV2.Args();
            // Target package and class address the reply to this app's WechatActivity, as WeChat
            // would.
            args.targetPkgName = host.application.getPackageName();
            args.targetClassName = WechatActivity.class.getName();
            args.bundle = bundle;
            MMessageActV2.send(host.application, args);
            // send() only records a started activity on the shadow application; building
            // WechatActivity from that intent and running setup() is what makes the reply get
            // handled.
            Robolectric.buildActivity(WechatActivity.class, shadowOf(host.application).getNextStartedActivity()).setup();
            ReadableMap replied = events().get(1);
            // Each reply code comes back unchanged in errCode, beside its mapped status.
            assertEquals(statuses[i], replied.getInt("status"));
            assertEquals(codes[i], replied.getInt("errCode"));
        }
    }

    @Test
    public void aliPayReportsTheSdksAnswer() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // The order string is a bare pair of parameters and the second argument is empty; the
        // answer arrives asynchronously, so the test waits for the first event.
        module.aliPay("app_id=2021000000000000&method=alipay.trade.app.pay", "");
        Host.await(() -> !events().isEmpty());
        ReadableMap answer = events().get(0);
        assertEquals("AlipayResponse", answer.getString("type"));
        assertEquals(1, answer.getInt("status"));
        // Only the shape of resultStatus is checked, four digits, since the SDK decides its value.
        assertTrue(answer.getString("resultStatus").matches("\\d{4}"));
    }

    @Test
    public void wechatSignIsTheUppercaseMd5OfTheSortedFields() {
        WechatPayConfig config = new WechatPayConfig();
        config.appId = "wxd930ea5d5a258f4f";
        config.apiKey = "19f6360dc5bba244e3e737c414b53ef6";
        PayInfo info = new PayInfo();
        info.nonceStr = "ibuaiVcKdpRxkhJA";
        info.partnerId = "1900000109";
        info.prepayId = "wx201410272009395522657a690389285100";
        info.timeStamp = "1414561699";
        // The expected digest is fixed for these inputs: changing any field, the key or how the
        // fields are joined changes the 32 hex digits.
        assertEquals("716A85AA1B825BFDDEEBC8CC432233C7", WechatPay.sign(config, info));
    }

    @Test
    public void alipayResultKeepsTheThreeKnownKeys() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "{\"alipay_trade_app_pay_response\":{}}");
        raw.put("memo", "");
        raw.put("extra", "x");
        // Only the three known keys are read; extra is ignored and the empty memo stays empty
        // rather than null.
        Alipay.PayResultInternal result = new Alipay.PayResultInternal(raw);
        assertEquals("9000", result.getResultStatus());
        assertEquals("{\"alipay_trade_app_pay_response\":{}}", result.getResult());
        assertEquals("", result.getMemo());
        // A null map yields null fields instead of throwing.
        assertNull(new Alipay.PayResultInternal(null).getResultStatus());
    }
}
