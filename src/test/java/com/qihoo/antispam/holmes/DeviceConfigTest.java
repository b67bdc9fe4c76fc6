/*
 * Builds DeviceConfig through its singleton factory after clearing the cached instance by
 * reflection, so each build sees fresh inputs. It checks that a missing context, config or SdkInfo
 * gives null, that fields are copied from the config and package, and how server URLs land in the
 * static ServerConfig. The instance id is read back from the holmes preferences to show it
 * survives a rebuild.
 */
package com.qihoo.antispam.holmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.qihoo.antispam.holmes.config.DeviceConfig;
import com.qihoo.antispam.holmes.config.HolmesConfig;
import com.qihoo.antispam.holmes.config.SdkInfo;
import com.qihoo.antispam.holmes.config.ServerConfig;
import com.qihoo.antispam.utils.HashUtils;
import com.qihoo360.ld.sdk.LDSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static DeviceConfig fresh(Context context, HolmesConfig config, SdkInfo info) throws Exception {
        // instance is a private static field. Nulling it makes getInstance build again instead of
        // returning the earlier object.
        Field instance = DeviceConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DeviceConfig.getInstance(context, config, info);
    }

    /**
     * Shared with PatchManagerTest, which expects this key, channel and version in its query.
     */
    static HolmesConfig config() {
        HolmesConfig config = new HolmesConfig();
        config.mAppkey = "key1";
        config.mChannel = "ch1";
        config.mAppVersionCode = "7";
        return config;
    }

    @Test
    public void buildsFromConfigAndKeepsInstanceId() throws Exception {
        SdkInfo info = new SdkInfo();
        info.sdkId = "sdk1";
        info.sdkName = "holmes";
        assertNull(fresh(null, config(), info));
        assertNull(fresh(context, null, info));
        assertNull(fresh(context, config(), null));

        HolmesConfig config = config();
        config.mcloudserverUrl = "http://127.0.0.1/cloud";
        config.melog_Server_url = "http://127.0.0.1/elog";
        DeviceConfig device = fresh(context, config, info);
        assertEquals("key1", device.appKey);
        assertEquals("ch1", device.channel);
        assertEquals("7", device.appVersionCode);
        assertEquals("sdk1", device.sdkId);
        // userTag comes from sdkName, and organization is empty when mGorganization is unset.
        assertEquals("holmes", device.userTag);
        assertEquals("", device.organization);
        assertEquals(context.getPackageName(), device.appId);
        // hashedDeviceId is the SHA-256 hex of the LDSdk device id. The fingerprint has 64
        // characters, the length of such a hex digest.
        assertEquals(HashUtils.hash(LDSdk.getDeviceId()), device.hashedDeviceId);
        assertEquals(64, device.fingerprint.length());
        // With only the cloud and elog URLs given, the cloud URL stays empty while the elog URL is
        // applied.
        assertEquals("cloud needs the log URL too", "", ServerConfig.cloudServerUrl);
        assertEquals("http://127.0.0.1/elog", ServerConfig.elogUrl);
        // Stored under instanceId in the holmes preferences, the same file AppUtils.setAppVersion
        // writes.
        String id = context.getSharedPreferences("holmes", Context.MODE_PRIVATE).getString("instanceId", null);
        assertEquals(id, device.instanceId);

        // Adding the log URL lets the cloud URL apply and fills both plog URLs. The rebuild keeps
        // the stored instance id.
        config.mlogserverUrl = "http://127.0.0.1/log";
        device = fresh(context, config, info);
        assertEquals("http://127.0.0.1/cloud", ServerConfig.cloudServerUrl);
        assertEquals("http://127.0.0.1/log", ServerConfig.plogUrl);
        assertEquals("http://127.0.0.1/log", ServerConfig.plogHttpUrl);
        assertEquals("instance id is kept", id, device.instanceId);
    }
}
