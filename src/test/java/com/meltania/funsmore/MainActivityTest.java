/*
 * Tests the main screen under Robolectric and provides the helpers that the other test classes
 * import: launch, mainView, idle and assertExits. launch starts whatever activity the manifest's
 * launcher intent names and casts it to MainActivity, so it throws if the launcher is another
 * class. The tests cover the start page and the URL saved on external storage, the menu, the page
 * callbacks through the fdd interface, and the error dialog.
 */
package com.meltania.funsmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as Android does: the manifest's launcher intent. */
    static MainActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.meltania.funsmore");
        // The class is looked up by the name in the manifest, so the test starts what Android
        // would start.
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and visible, so the web view has begun loading by the
        // time this returns.
        return (MainActivity) Robolectric.buildActivity(start, intent).setup().get();
    }

    static ShadowWebView mainView(MainActivity activity) {
        return shadowOf((CordovaWebView) activity.findViewById(R.id.tutorialView));
    }

    static void idle() {
        // Runs the main looper's queued tasks on this thread, including those posted from worker
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the call, which must end the app with System.exit(0); the exit is caught. */
    static void assertExits(Runnable call) {
        // checkPermission is empty, so every other check passes. Only exit is turned into an
        // exception that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            call.run();
            // Reached only if the call returned without asking to exit.
            fail("the app did not exit");
        } catch (SecurityException e) {
            // Any other status, for example exit 1, fails here.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Cleared in finally so that later tests run without the manager even when an
            // assertion fails.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void startLoadsTheStartPageWithFdd() throws Exception {
        ShadowWebView view = mainView(launch());
        assertEquals("file:///android_asset/www/index.html", view.getLastLoadedUrl());
        assertTrue(view.getJavascriptInterface("fdd") instanceof WebAppInterface);
    }

    @Test
    public void laterStartsLoadTheUrlSavedOnExternalStorage() throws Exception {
        launch();
        // The first launch wrote the start URL into fdd/config on external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "fdd/config");
        assertEquals("file:///android_asset/www/index.html", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        FileOutputStream out = new FileOutputStream(saved);
        // The trailing newline must not reach the URL that the next launch loads.
        out.write("http://localhost/home.html\n".getBytes("UTF-8"));
        out.close();
        assertEquals("http://localhost/home.html", mainView(launch()).getLastLoadedUrl());
    }

    @Test
    public void menuReloadsOpensAboutAndExits() throws Exception {
        final MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        assertEquals(1, mainView(activity).getReloadInvocations());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertExits(() -> shadowOf(activity).clickMenuItem(R.id.action_exit));
        // The exit menu item also finishes the activity before exiting.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageCallbacksReachThePage() throws Exception {
        MainActivity activity = launch();
        ShadowWebView view = mainView(activity);
        // The back key is passed to the page as a JavaScript call.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:backkey_callback()", view.getLastLoadedUrl());

        WebAppInterface fdd = (WebAppInterface) view.getJavascriptInterface("fdd");
        fdd.newview("http://localhost/sub.html", "");
        SubWindowActivity sub = Robolectric.buildActivity(SubWindowActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView subView = sub.findViewById(R.id.webview);
        // The URL holds a quote and a backslash. In the expected call below each is preceded by a
        // backslash, so it's becomes it\'s and the backslash is doubled.
        shadowOf(subView).getWebViewClient().onLoadResource(subView, "http://localhost/it's\\");
        idle();
        // idle is needed because the callback reaches the main view through the main looper.
        assertEquals("javascript:urlchange_callback('http://localhost/it\\'s\\\\')", view.getLastLoadedUrl());
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast must be limited to the app's own package.
        assertEquals("com.meltania.funsmore", sent.get(sent.size() - 1).getPackage());

        fdd.change_home_url("http://localhost/new.html");
        idle();
        assertEquals("http://localhost/new.html", view.getLastLoadedUrl());
        assertExits(() -> {
            fdd.exit();
            idle();
        });
    }

    @Test
    public void aFailedPageShowsTheErrorDialogWhichReloads() throws Exception {
        MainActivity activity = launch();
        ShadowWebView view = mainView(activity);
        CordovaWebView webView = activity.findViewById(R.id.tutorialView);
        // Any received error opens the dialog. Its positive button must then reload the main view
        // exactly once.
        view.getWebViewClient().onReceivedError(webView, -2, "offline", "http://localhost/");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("错误", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, view.getReloadInvocations());
    }
}
