/*
 * Runs PatchManager against a local HttpServer on a free port. The /check path answers with JSON
 * naming jar and so download URLs on the same server, and any other path answers three bytes. The
 * test confirms that nothing is sent without a base URL, that code 0 leads to the check plus both
 * downloads in order, and that code 1 leads to the check alone, with neither patch applying.
 */
package com.qihoo.antispam.holmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.qihoo.antispam.holmes.config.DeviceConfig;
import com.qihoo.antispam.holmes.config.SdkInfo;
import com.qihoo.antispam.holmes.patch.PatchManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatchManagerTest {
    private final List<String> asked = new ArrayList<>();
    private int answerCode;

    @Test
    public void checkUpdateAsksServerAndDownloadsWhatItNames() throws Exception {
        Field instance = PatchManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With the singleton cleared and no init yet, getInstance throws.
        assertThrows(Exception.class, PatchManager::getInstance);

        // Port 0 lets the system choose any free port, which getAddress then reports.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // In this answer, jver and spver carry download URLs rather than version numbers.
            byte[] body = exchange.getRequestURI().getPath().equals("/check")
                    ? ("{\"code\":" + answerCode + ",\"data\":{\"jver\":\"" + base + "/jar\",\"spver\":\"" + base + "/so\"}}")
                            .getBytes(StandardCharsets.UTF_8)
                    : new byte[] {1, 2, 3};
            // A fixed-length response must send its headers before the body is written; close ends
            // the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Built with its public constructor rather than through getInstance.
            DeviceConfig config = new DeviceConfig(context, DeviceConfigTest.config(), new SdkInfo());
            PatchManager.init(context, "1", config);
            PatchManager manager = PatchManager.getInstance();
            manager.checkUpdate();
            assertTrue("no base URL, nothing sent", asked.isEmpty());

            manager.setBaseUrl(base + "/check");
            manager.checkUpdate();
            assertEquals(3, asked.size());
            String query = asked.get(0);
            // The query starts with sver, the version passed to init, followed by jar and so
            // versions of 0.
            assertTrue(query, query.startsWith("/check?sver=1&jver=0&sover=0"));
            assertTrue(query, query.contains("&channel=ch1&appkey=key1&"));
            assertTrue(query, query.endsWith("&devicemodel=" + Build.MODEL));
            // Both downloads follow the check, jar first and then so.
            assertEquals(List.of("/jar", "/so"), asked.subList(1, 3));

            asked.clear();
            answerCode = 1;
            manager.checkUpdate();
            assertEquals("code 1 downloads nothing", 1, asked.size());
            // || short-circuits, so applySoPatch runs only when applyJarPatch returns false; the
            // assertion needs both to be false.
            assertEquals(false, manager.applyJarPatch() || manager.applySoPatch());
        } finally {
            // Delay 0 stops the server at once, and the finally block runs even when an assertion
            // failed.
            server.stop(0);
        }
    }
}
