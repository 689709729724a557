/*
 * Checks the event-tracing layer. EventTraceAgent merges common properties from an ITraceConfig
 * into each event and hands the event to the config's track method. SensorsDataHelper records an
 * app update once per version and passes identify and login on to the SensorsData SDK.
 * ChannelFromManager picks the traffic channel from launch URIs, SMS and push. The agent and the
 * channel manager are used through static calls, so each test sets their state first with
 * setConfig or parseLaunchUri.
 */
package com.evsavel.toolkit.traceevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.evsavel.Host;
import com.evsavel.toolkit.storage.StorageHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventTraceTest {

    /** A config that records what it is asked to send. */
    static class Recording implements ITraceConfig {
        /**
         * One entry per track call: the event name, then the page, ad and k properties joined with
         * no separator, so an absent property adds nothing.
         */
        final List<String> sent = new ArrayList<>();

        public boolean isEnabled() {
            return true;
        }

        public String getChannel(Context context) {
            return "common-channel";
        }

        public Map<String, Object> getExtraProperties(Context context) {
            return Collections.<String, Object>singletonMap("app", "toolkit");
        }

        public String getUserId(Context context) {
            return "u1";
        }

        public void track(Context context, String eventName, JSONObject json) {
            sent.add(eventName + " " + json.optString("page") + json.optString("ad") + json.optString("k"));
        }
    }

    private final Host host = new Host();

    @Test
    public void trackAddsCommonPropertiesOnlyWhenConfigured() throws Exception {
        // With no config set, track sends nothing and returns null.
        EventTraceAgent.setConfig(null);
        assertNull(EventTraceAgent.track(host.application, "AppClick", null));

        Recording config = new Recording();
        EventTraceAgent.setConfig(config);
        Map<String, Object> extra = new HashMap<>();
        extra.put("channel", "override");
        // A null value is expected to be dropped, not sent as a JSON null.
        extra.put("skipped", null);
        // Entries in the extra map win over the config's values: channel override replaces
        // common-channel.
        JSONObject sent = EventTraceAgent.track(host.application, "AppClick", extra);
        assertEquals("override", sent.getString("channel"));
        assertEquals("u1", sent.getString("userid"));
        assertEquals("toolkit", sent.getString("app"));
        assertTrue(sent.has("time_stamp") && sent.has("device_id") && !sent.has("skipped"));

        // Each helper is called once with a value and once with an empty one; only the calls with
        // a value reach the config, which is why three entries follow AppClick.
        EventTraceAgent.trackPage(host.application, "home");
        EventTraceAgent.trackPage(host.application, "");
        EventTraceAgent.trackClick(host.application, "home", "banner");
        EventTraceAgent.trackClick(host.application, "home", "");
        EventTraceAgent.trackEvent(host.application, "Buy", "k", "v");
        EventTraceAgent.trackEvent(host.application, "Buy", "k", "");
        // The AppClick entry ends with a space because that event carried none of page, ad or k.
        assertEquals("[AppClick , page home, click homebanner, Buy v]", config.sent.toString());
    }

    @Test
    public void appUpdateIsRecordedOncePerVersionAfterTheInstallWasSent() throws Exception {
        // Before the SDK has recorded its install event, init stores no previous version.
        SensorsDataHelper.init(host.application, false, null, 232, "2.3.2");
        assertEquals("", StorageHelper.getString("pre_version_code", ""));

        // Writes the SDK's own preference that marks the install event as sent, so the next init
        // counts as a later launch.
        host.application.getSharedPreferences("com.sensorsdata.analytics.android.sdk.SensorsDataAPI", 0).edit()
                .putString("first_track_installation", "2026-12-01").commit();
        SensorsDataHelper.init(host.application, false, null, 232, "2.3.2");
        assertEquals("232", StorageHelper.getString("pre_version_code", ""));
        assertEquals("2.3.2", StorageHelper.getString("pre_version", ""));
        // Overwriting pre_version shows that another init with the same version code 232 leaves
        // the stored values alone.
        StorageHelper.putString("pre_version", "recorded");
        SensorsDataHelper.init(host.application, false, null, 232, "2.3.2");
        assertEquals("recorded", StorageHelper.getString("pre_version", ""));

        SensorsDataHelper.identify("device-1");
        // The ids may be applied off the calling thread, so the test waits for them instead of
        // asserting at once.
        Host.await(() -> "device-1".equals(SensorsDataAPI.sharedInstance(host.application).getAnonymousId()));
        SensorsDataHelper.login("user-1");
        Host.await(() -> "user-1".equals(SensorsDataAPI.sharedInstance(host.application).getLoginId()));
    }

    @Test
    public void channelFollowsTheLaunchSource() {
        // Without a launch URI the channel falls back to xtapp-android.
        ChannelFromManager.parseLaunchUri(null);
        assertEquals("xtapp-android", ChannelFromManager.getChannel());

        // The encoded url parameter carries its own xtChannel, and the inner value wins over the
        // outer one.
        ChannelFromManager.parseLaunchUri(Uri.parse("app://open?xtChannel=outer&url="
                + Uri.encode("https://example.com/p?xtChannel=inner")));
        assertEquals("inner", ChannelFromManager.getChannel());

        // With no xtChannel in the URI, an SMS launch uses the fixed SMS channel.
        ChannelFromManager.markSmsChannel(Uri.parse("app://open"));
        assertEquals("lfq__app_sms", ChannelFromManager.getChannel());
        assertTrue(ChannelFromManager.isSmsSource() && !ChannelFromManager.isPushSource());

        // A push link's xtChannel is used when present. A null link falls back to the fixed push
        // channel, and marking a push launch clears the SMS flag.
        ChannelFromManager.markPushChannel("app://open?xtChannel=promo");
        assertEquals("promo", ChannelFromManager.getChannel());
        ChannelFromManager.markPushChannel(null);
        assertEquals("lfq__app_push", ChannelFromManager.getChannel());
        assertFalse(ChannelFromManager.isSmsSource());
    }
}
