/*
 * Tests the offer-wall SDK's start-up and its download queue against loopback HTTP servers. At
 * launch the SDK asks a config server, on NetConfig.port, for the URL of its config file and then
 * downloads that file. The first test serves both; the second points the port at a socket nobody
 * listens on. NetConfig.port is static, so restorePort sets it back after each test. Waits use
 * awaitMain, which runs the main looper between short sleeps.
 */
package com.meltania.funsmore;

import static com.meltania.funsmore.MainActivityTest.idle;
import static com.meltania.funsmore.MainActivityTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.ralvarex.wall.sdk.core.DownloadFile;

import net.ralvarex.wall.sdk.core.DownloadManager;
import net.ralvarex.wall.sdk.core.SdkManager;
import net.ralvarex.wall.sdk.download.DownloadTask;
import net.ralvarex.wall.sdk.util.NetConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferWallSdkTest {
    private static final byte[] WALL_CONFIG = "{\"offers\": []}".getBytes();

    @After
    public void restorePort() {
        // Resets the shared static port so that one test's server port does not carry into later
        // tests.
        NetConfig.port = 8000;
    }

    private static void awaitMain(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 200 rounds of 10 ms, about two seconds. The condition is checked before each
        // sleep, so the method returns at once if it is already true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void startFetchesTheConfigUrlAndDownloadsTheConfigFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String base = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            // /config answers with the config file's URL plus a newline, and any other path gets
            // WALL_CONFIG, so one server serves both steps.
            byte[] body = exchange.getRequestURI().getPath().equals("/config") ? (base + "wall.cfg\n").getBytes() : WALL_CONFIG;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The SDK builds the config server address from this port, as the sdk.port and sdk.baseUrl
        // checks confirm.
        NetConfig.port = server.getAddress().getPort();
        SdkManager sdk = SdkManager.getInstance();
        try {
            launch();
            // Waits until the config file has been downloaded and configReady is set.
            awaitMain(() -> DownloadManager.getInstance().configReady);
        } finally {
            // Stopped in finally so that a failed wait still releases the port.
            server.stop(0);
        }
        assertEquals("YOUR_MIDI_APP_KEY", sdk.appKey);
        assertEquals("YOUR_MIDI_PUBLISH_ID", sdk.channel);
        assertEquals(base, sdk.baseUrl);
        assertEquals(NetConfig.port, sdk.port);
        // The newline sent by the server must be trimmed off the stored URL.
        assertEquals(base + "wall.cfg", DownloadManager.getInstance().config.url);
        assertArrayEquals(WALL_CONFIG, Files.readAllBytes(DownloadManager.getInstance().config.getFile().toPath()));
        assertEquals(Boolean.TRUE, sdk.configLoaded);
        assertTrue(DownloadManager.getInstance().configReady);
    }

    @Test
    public void anUnreachableConfigServerLeavesTheSdkUninitialised() throws Exception {
        // Binding port 0 and then closing the socket leaves a port with nothing listening on it,
        // so the connection fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        NetConfig.port = closed.getLocalPort();
        closed.close();
        // SdkManager and DownloadManager are singletons that earlier tests may have filled, so
        // both are reset before launch.
        SdkManager.getInstance().appKey = null;
        DownloadManager.getInstance().failed = false;
        launch();
        awaitMain(() -> DownloadManager.getInstance().failed);
        assertTrue(DownloadManager.getInstance().failed);
        assertNull(SdkManager.getInstance().appKey);
    }

    @Test
    public void queuedAndLaterDownloadsRunAndFailuresAreReported() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            // For 404, the length -1 tells the server to send no body. Other paths get WALL_CONFIG
            // with its exact length.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : WALL_CONFIG.length);
            exchange.getResponseBody().write(missing ? new byte[0] : WALL_CONFIG);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        Map<String, Boolean> results = new ConcurrentHashMap<String, Boolean>();
        try {
            // first is served, and missing gets 404. no/such/folder is answered normally, so its
            // failure must come from saving the file under that name.
            for (String name : new String[] { "first", "missing", "no/such/folder" }) {
                DownloadFile file = new DownloadFile(name);
                file.url = base + name;
                DownloadTask.getInstance().enqueue(RuntimeEnvironment.getApplication(), file,
                        (success, done) -> results.put(name, success));
            }
            // All three must report before the next enqueue, so later checks that the queue still
            // accepts work after it has drained.
            awaitMain(() -> results.size() == 3);
            DownloadFile later = new DownloadFile("later");
            later.url = base + "later";
            DownloadTask.getInstance().enqueue(RuntimeEnvironment.getApplication(), later,
                    (success, done) -> results.put("later", success));
            awaitMain(() -> results.size() == 4);
        } finally {
            server.stop(0);
        }
        // Each listener ran once with its own result, keyed by file name.
        assertEquals(Boolean.TRUE, results.get("first"));
        assertEquals(Boolean.FALSE, results.get("missing"));
        assertEquals(Boolean.FALSE, results.get("no/such/folder"));
        assertEquals(Boolean.TRUE, results.get("later"));
    }
}
