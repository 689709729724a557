/*
 * The contract EventTraceAgent relies on for its logging switch, channel, extra and user
 * properties, and delivery of each built event.
 */
package com.evsavel.toolkit.traceevent;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public interface ITraceConfig {

    boolean isEnabled();

    String getChannel(Context context);

    Map<String, Object> getExtraProperties(Context context);

    String getUserId(Context context);

    void track(Context context, String eventName, JSONObject jsonObject);

}
