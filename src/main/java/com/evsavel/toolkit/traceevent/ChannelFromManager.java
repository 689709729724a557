/*
 * Keeps process-wide attribution state for where the app was opened from: a channel, push or SMS
 * flags, and free-form sub and extra channels. Launch, push and SMS entry points read the
 * xtChannel query parameter, looking inside a nested url parameter, and fall back to fixed
 * channels. getChannel supplies the default lazily. All fields are static, so the last caller's
 * value wins.
 */
package com.evsavel.toolkit.traceevent;

import android.net.Uri;
import android.text.TextUtils;

import com.evsavel.toolkit.lib.util.UriUtils;

public class ChannelFromManager {

    private static final String DEFAULT_CHANNEL = "xtapp-android";

    private static final String SMS_CHANNEL = "lfq__app_sms";

    private static final String PUSH_CHANNEL = "lfq__app_push";

    private static String channel;

    private static boolean fromSms;

    private static boolean fromPush;

    private static String subChannel = "";

    private static String extraChannel = "";

    private static final String URL_PARAM = "url";

    //xtChannel=lfq__app_sms
    private static final String CHANNEL_PARAM = "xtChannel";

  /**
   * A null uri clears all state and installs the default channel. Otherwise state is not reset.
   * When the url parameter parses, only its xtChannel is used and the outer one is ignored; when
   * it does not parse, the outer xtChannel is used. An empty result leaves the previous channel in
   * place, and any Throwable is swallowed.
   */
  public static void parseLaunchUri(Uri uri) {
    try {
      if (uri == null) {
        resetChannelState();
        applyDefaultChannel();
        return;
      }
      String outerChannel = readQueryChannel(uri);
      String launchChannel = UriUtils.parseUri(uri.getQueryParameter(URL_PARAM))==null? outerChannel:readQueryChannel(UriUtils.parseUri(uri.getQueryParameter(URL_PARAM)));
      if (!TextUtils.isEmpty(launchChannel)) {
        setChannel(launchChannel);
      }

    } catch (Throwable e) {
    }
  }

  private static void setChannel(String value) {
    if (!TextUtils.isEmpty(value)){
      channel = value;
    }
  }

    /**
     * Flags the session as push and takes xtChannel from the given url, falling back to
     * PUSH_CHANNEL; for example, a url without that parameter yields lfq__app_push.
     */
    public static void markPushChannel(String url) {
        fromSms = false;
        fromPush = true;
        String result = readQueryChannel(UriUtils.parseUri(url));
        if (TextUtils.isEmpty(result)) {
            channel = PUSH_CHANNEL;
        } else {
            channel = result;
        }
    }

    /**
     * Starts from the outer xtChannel and replaces it with the nested url's xtChannel when that is
     * non-empty. For a null uri, readQueryChannel gives "" and the nested lookup throws, which is
     * caught, so the channel ends up as SMS_CHANNEL.
     */
    public static void markSmsChannel(Uri uri) {
        fromSms = true;
        fromPush = false;
        String result = readQueryChannel(uri);
        try {
            if(UriUtils.parseUri(uri.getQueryParameter(URL_PARAM))!= null
                && !TextUtils.isEmpty(readQueryChannel(UriUtils.parseUri(uri.getQueryParameter(URL_PARAM))))){
                result = readQueryChannel(UriUtils.parseUri(uri.getQueryParameter(URL_PARAM)));
            }
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(result)) {
            channel = SMS_CHANNEL;
        } else {
            channel = result;
        }
    }

    private static void applyDefaultChannel(){
        if (TextUtils.isEmpty(channel)) {
            channel = DEFAULT_CHANNEL;
        }
    }

    private static String readQueryChannel(Uri uri) {
        // Gives "" for a null uri but null when the parameter is absent; callers test with
        // TextUtils.isEmpty, which treats both as empty.
        return uri != null ? uri.getQueryParameter(CHANNEL_PARAM) : "";
    }

    private static void resetChannelState() {
      channel = "";
      fromSms = false;
      fromPush = false;
      subChannel = "";
      extraChannel = "";
    }

    public static void setSubChannel(String value) {
        subChannel = value;
    }

    public static void setExtraChannel(String value) {
        extraChannel = value;
    }

    public static boolean isPushSource() {
        return fromPush;
    }

    public static boolean isSmsSource() {
        return fromSms;
    }

    public static String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            applyDefaultChannel();
        }
        return channel;
    }

    public static String getSubChannel() {
        return subChannel == null ? "" : subChannel;
    }

    public static String getExtraChannel() {
        return extraChannel == null ? "" : extraChannel;
    }
}
