/*
 * Empty subclass; all handling comes from Umeng's WXCallbackActivity.
 */
package com.evsavel.share.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
