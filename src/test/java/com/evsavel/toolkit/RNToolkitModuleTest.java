/*
 * Checks that binding a XinGe account and tag writes them into the XGPush preferences, that
 * unbinding clears the account, and that the install-channel promise resolves to the value
 * ToolKitUtils.getChannel() gives, with no token stored along the way.
 */
package com.evsavel.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.evsavel.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RNToolkitModuleTest {

    @Test
    public void bindsAccountAndTagsAndResolvesChannel() {
        Host host = new Host();
        RNToolkitModule module = host.module("RNToolkit");
        SharedPreferences push = host.application.getSharedPreferences("XGPush", 0);

        module.bindXinGeAccount("user-1");
        module.bindXinGeTag("vip");
        // The empty tag is ignored, leaving the set with only vip.
        module.bindXinGeTag("");
        assertEquals("user-1", push.getString("account", null));
        assertEquals(Collections.singleton("vip"), push.getStringSet("tags", null));

        module.unBindXinGeAccount("user-1");
        assertNull(push.getString("account", null));

        Host.Result result = new Host.Result();
        module.getApkInstallChannelName(result.promise);
        assertEquals(com.evsavel.toolkit.utils.ToolKitUtils.getChannel(), result.value);
        assertFalse(push.contains("token"));
    }
}
