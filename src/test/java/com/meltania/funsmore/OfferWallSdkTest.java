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

import net.ralvarex.wall.sdk.core.DownloadManager;
import net.ralvarex.wall.sdk.core.SdkManager;
import net.ralvarex.wall.sdk.util.NetConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferWallSdkTest {
    private static final byte[] WALL_CONFIG = "{\"offers\": []}".getBytes();

    @After
    public void restorePort() {
        NetConfig.port = 8000;
    }

    private static void awaitMain(java.util.function.BooleanSupplier done) throws Exception {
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
            byte[] body = exchange.getRequestURI().getPath().equals("/config") ? (base + "wall.cfg\n").getBytes() : WALL_CONFIG;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        NetConfig.port = server.getAddress().getPort();
        SdkManager sdk = SdkManager.getInstance();
        try {
            launch();
            awaitMain(() -> DownloadManager.getInstance().configReady);
        } finally {
            server.stop(0);
        }
        assertEquals("YOUR_MIDI_APP_KEY", sdk.appKey);
        assertEquals("YOUR_MIDI_PUBLISH_ID", sdk.channel);
        assertEquals(base, sdk.baseUrl);
        assertEquals(NetConfig.port, sdk.port);
        assertEquals(base + "wall.cfg", DownloadManager.getInstance().config.url);
        assertArrayEquals(WALL_CONFIG, Files.readAllBytes(DownloadManager.getInstance().config.getFile().toPath()));
        assertEquals(Boolean.TRUE, sdk.configLoaded);
        assertTrue(DownloadManager.getInstance().configReady);
    }

    @Test
    public void anUnreachableConfigServerLeavesTheSdkUninitialised() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        NetConfig.port = closed.getLocalPort();
        closed.close();
        SdkManager.getInstance().appKey = null;
        DownloadManager.getInstance().failed = false;
        launch();
        awaitMain(() -> DownloadManager.getInstance().failed);
        assertTrue(DownloadManager.getInstance().failed);
        assertNull(SdkManager.getInstance().appKey);
    }
}
