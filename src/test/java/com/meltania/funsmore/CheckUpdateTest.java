/*
 * Tests the update flow against an in-process HTTP server on loopback, which Config.UPDATE_SERVER
 * is pointed at before each test. Each test sets the version file with serveVersion and then
 * launches the app or the about screen. Because the check and the download run on worker threads,
 * the tests poll the main looper with idle until the dialog, the install intent or the toast
 * appears. The expected messages take the installed version to be code 1, name 1.0.
 */
package com.meltania.funsmore;

import static com.meltania.funsmore.MainActivityTest.idle;
import static com.meltania.funsmore.MainActivityTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
    /**
     * Fixed body served for every path other than the version file. The downloaded file must match
     * it byte for byte.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 42};
    private HttpServer server;
    private String verjson;

    /** The update server, on this machine: the version file, and the apk that it names. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the server
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only /ver.json gets the JSON. Any other path gets APK, and /missing.apk gets it with
            // status 404, which makes the app's download throw and fail.
            byte[] body = path.equals("/ver.json") ? verjson.getBytes("UTF-8") : APK;
            exchange.sendResponseHeaders(path.equals("/missing.apk") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // UPDATE_SERVER is static and is never restored, so each test sets it before any check
        // runs.
        Config.UPDATE_SERVER = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serveVersion(int code, String apk) {
        // For example, code 2 with funsmore.apk gives {"verCode": 2, "verName": "2.0", "apkname":
        // "funsmore.apk"}.
        verjson = "{\"verCode\": " + code + ", \"verName\": \"" + code + ".0\", \"apkname\": \"" + apk + "\"}";
    }

    /** Lets the check run for up to a second; the dialog it brought, or null. */
    private static AlertDialog awaitDialog() throws Exception {
        // Up to 100 rounds of 10 ms, about one second. Each idle runs the messages that the worker
        // thread has posted to the main looper.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startOffersOnlyANewerVersion() throws Exception {
        serveVersion(1, "funsmore.apk");
        launch();
        // Code 1 equals the installed code, so no dialog may appear.
        assertNull(awaitDialog());

        serveVersion(2, "funsmore.apk");
        launch();
        assertEquals("当前版本：V1.0\n发现新版本：V2.0，是否更新？", shadowOf(awaitDialog()).getMessage());
    }

    @Test
    public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        serveVersion(2, "funsmore.apk");
        Activity activity = launch();
        // The positive button starts the apk download.
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = null;
        // Polls in the same way as awaitDialog; getNextStartedActivity stays null until the
        // installer intent is started.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(10);
            idle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        File apk = new File(activity.getExternalFilesDir(null), "funsmore.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data must point at the file saved in the app's external files folder.
        assertEquals(apk.getPath(), install.getData().getPath());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

        // Clears the first dialog so that awaitDialog waits for the new one rather than returning
        // it.
        ShadowAlertDialog.reset();
        serveVersion(3, "missing.apk");
        launch();
        // The server answers missing.apk with 404, so this download fails and the failure toast is
        // shown instead of the installer.
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndChecksOnRequest() throws Exception {
        serveVersion(1, "funsmore.apk");
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(AboutActivity.about_str, ((TextView) about.findViewById(R.id.about_textView)).getText().toString());
        assertEquals("当前软件版本：V1.0", ((TextView) about.findViewById(R.id.showVersion_textView)).getText().toString());

        about.findViewById(R.id.button_update).performClick();
        assertTrue(shadowOf(awaitDialog()).getMessage().toString().endsWith("已是最新版本，无需更新！"));

        ShadowAlertDialog.reset();
        // With the server stopped the fetch fails, the handler gets false, and no dialog may be
        // shown.
        server.stop(0);
        about.findViewById(R.id.button_update).performClick();
        assertNull(awaitDialog());
    }
}
