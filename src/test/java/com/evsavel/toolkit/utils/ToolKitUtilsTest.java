/*
 * Drives ToolKitUtils.init with SDKConfigs and checks what it sets up. It covers the API base URL
 * that RNApiHostManager exposes to JS, the channel read from a META-INF entry in the APK and push
 * registration. It also covers SensorsData event posting through RNEventTraceModule and the
 * shake-to-open environment menu in SwitchEnvironmentHelper. Each test calls init itself with the
 * mode and SensorsData URL it needs. A local HttpServer receives SensorsData posts, and find and
 * readAll unpack the form, Base64 and gzip encoding to reach an event's properties.
 */
package com.evsavel.toolkit.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Base64;

import com.evsavel.Host;
import com.evsavel.toolkit.api.RNApiHostManager;
import com.evsavel.toolkit.lib.service.RestartAppService;
import com.evsavel.toolkit.storage.StorageHelper;
import com.evsavel.toolkit.traceevent.ChannelFromManager;
import com.evsavel.toolkit.traceevent.RNEventTraceModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class ToolKitUtilsTest {

    private static final String RELEASE_URL = "https://api.example.com/";
    private static final String TEST_URL = "https://test-api.example.com/";

    private final Host host = new Host();

    /**
     * Only releaseMode and the SensorsData URL vary between tests; channelMetaKey official is the
     * channel expected when the APK has no channel entry.
     */
    private void init(boolean releaseMode, String sensorsUrl) {
        SDKConfigs configs = new SDKConfigs(true, 231, "2.3");
        configs.releaseMode = releaseMode;
        configs.releaseUrl = RELEASE_URL;
        configs.testUrl = TEST_URL;
        configs.channelMetaKey = "official";
        configs.sensorsUrl = sensorsUrl;
        configs.buglyId = "example-bugly-id";
        configs.pushAccessId = "2100000001";
        configs.pushAccessKey = "KEY";
        ToolKitUtils.init(host.application, configs);
    }

    @Test
    public void apiHostConstantsFollowTheMode() {
        init(true, null);
        // In release mode the constants carry the release URL and a true release flag.
        Map<String, Object> constants = ((RNApiHostManager) host.module("RNApiHostManager")).getConstants();
        assertEquals(RELEASE_URL, constants.get("api_base_url"));
        assertEquals(true, constants.get("is_release_host"));

        // Cleared so that values stored by the first init do not affect the second.
        StorageHelper.clearAll();
        init(false, null);
        constants = ((RNApiHostManager) host.module("RNApiHostManager")).getConstants();
        assertEquals(TEST_URL, constants.get("api_base_url"));
        assertEquals(false, constants.get("is_release_host"));
    }

    @Test
    public void initReadsTheChannelFromTheApkAndRegistersPush() throws Exception {
        // The channel is the part of the META-INF entry name after topitchannel_.
        host.apkWith("META-INF/topitchannel_huawei");
        init(true, null);

        assertEquals("huawei", ToolKitUtils.getChannel());
        StorageHelper.putString("k", "v");
        assertEquals("v", StorageHelper.getString("k", ""));
        // The token is read from the push preferences, and the latest toast must show that same
        // token.
        String token = host.application.getSharedPreferences("XGPush", 0).getString("token", null);
        assertEquals("信鸽注册成功，设备token为：" + token, ShadowToast.getTextOfLatestToast());

        // With no channel entry, getChannel falls back to channelMetaKey.
        host.apkWith(null);
        init(true, null);
        assertEquals("official", ToolKitUtils.getChannel());
    }

    @Test
    public void triggerTraceEventPostsTheEventWithCommonProperties() throws Exception {
        final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
        HttpServer server = Host.serve(exchange -> {
            posts.add(exchange.getRequestURI().getPath() + " " + readAll(exchange.getRequestBody()));
            Host.reply(exchange, 200, new byte[0]);
        });
        try {
            // The permissions and a Wi-Fi network with internet capability are set up so the SDK
            // sees a usable connection before it posts.
            shadowOf(host.application).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
            ConnectivityManager connectivity = (ConnectivityManager) host.application.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
            // Points SensorsData at the local server.
            init(true, Host.url(server, "/sa?project=default"));
            // Resets the launch channel, so the event carries the default xtapp-android.
            ChannelFromManager.parseLaunchUri(null);

            RNEventTraceModule module = host.module("RNEventTraceModule");
            // bideviceid must be among the constants handed to JS.
            assertTrue(module.getConstants().containsKey("bideviceid"));
            module.triggerTraceEvent("AppClick", JavaOnlyMap.of("page", "home"));

            JSONObject properties = null;
            String post = null;
            // Other posts may arrive first, so posts are read until one holds AppClick. A
            // ten-second poll timeout ends the loop with post null, and the next line then throws.
            while (properties == null && (post = posts.poll(10, TimeUnit.SECONDS)) != null) {
                properties = find(post, "AppClick");
            }
            // Debug builds send to the SDK's checking endpoint.
            assertTrue(post.startsWith("/debug "));
            assertEquals("home", properties.getString("page"));
            assertEquals("xtapp-android", properties.getString("channel"));
            // install_channel matches channelMetaKey.
            assertEquals("official", properties.getString("install_channel"));
            assertTrue(properties.has("time_stamp") && properties.has("device_id"));
        } finally {
            server.stop(0);
        }
    }

    /** The properties of the named event in a SensorsData post (gzip, base64, form-encoded). */
    private static JSONObject find(String post, String event) throws Exception {
        // Posts without a data_list form field carry no events and are skipped.
        if (!post.contains("data_list=")) {
            return null;
        }
        // Takes the value after data_list=, which is 10 characters, up to the next &, then
        // URL-decodes it into Base64 text of gzipped JSON.
        String data = URLDecoder.decode(post.substring(post.indexOf("data_list=") + 10).split("&")[0], "UTF-8");
        String json = readAll(new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT))));
        // The JSON is an array of events, each with an event name and a properties object; the
        // first match is returned.
        JSONArray events = new JSONArray(json);
        for (int i = 0; i < events.length(); i++) {
            if (event.equals(events.getJSONObject(i).optString("event"))) {
                return events.getJSONObject(i).getJSONObject("properties");
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies up to 4 KB at a time until read stops returning data.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // Decodes as UTF-8, which covers both the form post and the JSON inside it.
        return bytes.toString("UTF-8");
    }

    @Test
    public void shakeOpensTheMenuAndChoosingStoresTheHostBeforeRestart() {
        init(true, null);
        SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before registerShakeListener so the helper has a sensor to
        // subscribe to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        SwitchEnvironmentHelper helper = new SwitchEnvironmentHelper(host.activity);
        helper.registerShakeListener();

        // A device at rest reads only gravity, about 9.8 on the z axis, and this must not count as
        // a shake.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, SensorManager.GRAVITY_EARTH}).build());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // x 30 and y 20 give a magnitude of about 36, far above gravity, which opens the menu.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 20, 0}).build());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("测试", shadowOf(menu).getTitle());
        // The first menu item opens the environment list.
        shadowOf(menu).clickOnItem(0);

        AlertDialog environments = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the test environment, the one chosen below; the assertions after the click
        // expect the test URL.
        assertArrayEquals(new CharSequence[]{"正式(当前)", "测试"}, shadowOf(environments).getItems());
        // A session value stored before the switch lets the test check that switching clears
        // storage.
        StorageHelper.putString("session", "s");
        // Choosing ends the process; the guard stops the test's JVM from exiting with it.
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check so that only exit is blocked; otherwise the
            // manager could refuse ordinary operations during the click.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception carrying the status, which the catch below
                // checks.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(environments).clickOnItem(1);
            // Reached only if the click returned without exiting.
            fail("the process should have exited");
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            // Removed in finally so later tests run without the guard.
            System.setSecurityManager(null);
        }
        // The chosen environment is stored before exiting: the test URL and a false release flag,
        // while other stored values such as session are cleared.
        assertEquals(TEST_URL, StorageHelper.getString("api_base_url", ""));
        assertEquals(false, StorageHelper.getBoolean("is_release_host", true));
        assertEquals("", StorageHelper.getString("session", ""));
        // A RestartAppService start is requested as part of the switch.
        assertEquals(RestartAppService.class.getName(),
                shadowOf(host.application).getNextStartedService().getComponent().getClassName());
        // Unregisters so the listener does not outlive the test.
        helper.unregisterShakeListener();
    }
}
