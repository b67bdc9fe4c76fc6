/*
 * Checks both paths through ApkPluginUser under Robolectric. With no plugin in the PluginHolder
 * singleton, saved values come back from a local store and no logout broadcast is sent. With a
 * plugin held, every save and get is forwarded to that plugin and the broadcast goes out. The
 * @After hook clears the shared holder so one test's plugin never reaches the other test, whatever
 * order they run in.
 */
package com.qihoo.gamecenter.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.plugin.ApkPluginUser;
import com.qihoo.gamecenter.sdk.plugin.ApkPlugin;
import com.qihoo.gamecenter.sdk.plugin.PluginHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkPluginUserTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropPlugin() {
        // The plugin field lives in a singleton that outlives each test. Without this reset, the
        // anonymous plugin below would stay installed and turn the local-store test into a plugin
        // test.
        PluginHolder.getInstance().plugin = null;
    }

    @Test
    public void localStoreGivesBackWhatIsSaved() {
        String[] cookies = {"qid=123", "access_token=tok9"};
        ApkPluginUser.saveNickname2("nick");
        ApkPluginUser.saveUsername2("user");
        ApkPluginUser.saveCookies2(cookies);
        assertEquals("nick", ApkPluginUser.getNickname());
        assertArrayEquals(cookies, ApkPluginUser.getCookies());
        // The qid and access token are expected to be read out of the saved cookie pairs:
        // "qid=123" gives "123" and "access_token=tok9" gives "tok9".
        assertEquals("123", ApkPluginUser.getQid());
        assertEquals("tok9", ApkPluginUser.getAccessToken());
        ApkPluginUser.sendLogoutBroadcast(app);
        // Robolectric's shadow records broadcasts instead of delivering them, so an empty list
        // proves nothing was sent.
        assertTrue("no plugin, no broadcast", shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void heldPluginTakesEveryCall() {
        List<String> calls = new ArrayList<>();
        PluginHolder.getInstance().plugin = new ApkPlugin() {
            public String getNickname() { return "p-nick"; }
            public void saveNickname(String n) { calls.add("nick " + n); }
            public void saveUsername(String u) { calls.add("user " + u); }
            public void saveCookies(String[] c) { calls.add("cookies " + c.length); }
            public String getCookie() { return "a=1; b=2"; }
            public String getQid() { return "p-qid"; }
            public String getAccessToken() { return "p-token"; }
        };
        ApkPluginUser.saveNickname2("n");
        ApkPluginUser.saveUsername2("u");
        ApkPluginUser.saveCookies2(new String[] {"x=1"});
        // The exact list shows that each save was forwarded once, in call order, and that the
        // cookie array reached the plugin whole (length 1).
        assertEquals(List.of("nick n", "user u", "cookies 1"), calls);
        assertEquals("p-nick", ApkPluginUser.getNickname());
        // The plugin returns one cookie string, and getCookies is expected to split it at the
        // semicolon into two trimmed pairs.
        assertArrayEquals(new String[] {"a=1", "b=2"}, ApkPluginUser.getCookies());
        assertEquals("p-qid", ApkPluginUser.getQid());
        assertEquals("p-token", ApkPluginUser.getAccessToken());

        ApkPluginUser.sendLogoutBroadcast(app);
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("360sdk_plugin_action_login_off_tag", sent.getAction());
        // getIntExtra falls back to 0, so this also fails if the extra is missing altogether.
        assertEquals(1, sent.getIntExtra("login_off_from", 0));
    }
}
