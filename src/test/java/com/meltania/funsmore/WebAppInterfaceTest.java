/*
 * Tests the fdd JavaScript interface that MainActivity registers: sub-windows, cookies, toasts and
 * notifications, blocking dialogs, the version code, offer walls, the Limei wall screen and push
 * registration. startApp installs a cookie store that honours past expiry dates, launches the app,
 * and takes the interface from the main web view. The offer-wall and push classes checked here
 * expose fields such as shownTo and account that record what they were last given.
 */
package com.meltania.funsmore;

import static com.meltania.funsmore.MainActivityTest.idle;
import static com.meltania.funsmore.MainActivityTest.launch;
import static com.meltania.funsmore.MainActivityTest.mainView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.dm.android.DMOfferWall;
import cn.immob.sdk.ImmobView;

import com.bb.dd.BeiduoPlatform;
import com.dlnetwork.Dianle;
import com.tencent.android.tpush.XGPushManager;

import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.ralvarex.wall.sdk.AdWall;
import net.youmi.android.offers.OffersManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {
    private MainActivity activity;
    private WebAppInterface fdd;

    /** Robolectric's cookie store ignores a cookie set with a past expiry; the WebView's drops the stored one. */
    static class ExpiringCookieManager extends RoboCookieManager {
        @Override
        public void setCookie(String url, String value) {
            // Pulls out the Expires attribute. For "a=1; Expires=X; Path=/" the result is X. With
            // no Expires the regex does not match and returns the value unchanged, which marks the
            // cookie as having no expiry.
            String expires = value.replaceAll(".*Expires=([^;]*).*", "$1");
            // A date before the present marks the cookie as expired.
            boolean expired = !expires.equals(value) && new Date(expires).before(new Date());
            // An expired cookie keeps only the part before the first semicolon, without its
            // expiry. The store then replaces the old value instead of ignoring the call.
            super.setCookie(url, expired ? value.split(";")[0] : value);
        }
    }

    @Before
    public void startApp() throws Exception {
        // Replaces the static instance that ShadowCookieManager hands out. This is done before
        // launch, so the app's CookieManager calls reach this store.
        ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new ExpiringCookieManager());
        activity = launch();
        fdd = (WebAppInterface) mainView(activity).getJavascriptInterface("fdd");
    }

    private ActivityController<SubWindowActivity> openedSubWindow() {
        // Builds the sub-window from the intent that the last fdd call started.
        // getNextStartedActivity removes that intent, so each opening needs its own newview call
        // first.
        return Robolectric.buildActivity(SubWindowActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void subWindowOpensWithCookiesOffOrOnAndCloses() {
        fdd.newview("http://localhost/a.html", "");
        SubWindowActivity sub = openedSubWindow().get();
        assertEquals("粉多多", sub.getTitle());
        WebView view = sub.findViewById(R.id.webview);
        assertEquals("http://localhost/a.html", shadowOf(view).getLastLoadedUrl());
        // The sub-window's web view must not give file URLs access to other files or origins.
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        // newview turns cookies off; newview_cookie, below, turns them on.
        assertFalse(CookieManager.getInstance().acceptCookie());
        fdd.closesubview();
        assertTrue(sub.isFinishing());

        fdd.newview_cookie("http://localhost/b.html", "Shop");
        ActivityController<SubWindowActivity> controller = openedSubWindow();
        sub = controller.get();
        assertEquals("Shop", sub.getTitle());
        assertTrue(CookieManager.getInstance().acceptCookie());
        // The back key finishes the sub-window.
        sub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(sub.isFinishing());
        // The sub-window is taken through its lifecycle to destroy before closesubview is called
        // again with it gone.
        controller.pause().stop().destroy();
        fdd.closesubview();
    }

    @Test
    public void cookiesAreSetReadAndDeleted() {
        String url = "http://localhost/";
        fdd.setcookie(url, "uid", "42");
        fdd.setcookie(url, "name", "fdd");
        assertEquals("42", fdd.getcookie(url, "uid"));
        // A name that was never set reads as an empty string, not null.
        assertEquals("", fdd.getcookie(url, "missing"));
        fdd.deletecookie(url);
        // After deletecookie, a cookie that was set earlier reads as empty.
        assertEquals("", fdd.getcookie(url, "uid"));
    }

    @Test
    public void messagesReachTheUser() {
        fdd.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        fdd.showtip("tip");
        assertEquals("tip", ShadowToast.getTextOfLatestToast());
        // Even with an empty first argument, the notification carries the fixed title checked
        // below. It is found under id 0x1123.
        fdd.shownotify("", "news");
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0x1123);
        assertEquals("粉多多通知", shadowOf(notification).getContentTitle());
        assertEquals("news", shadowOf(notification).getContentText());
    }

    /** Calls the dialog the way a page does, on a bridge thread with its own looper, and answers it (0: cancels it). */
    private Object answer(final boolean confirm, int button) throws Exception {
        // Capacity one, since each call adds exactly one result.
        final BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(1);
        // The dialog call runs on its own looper thread, so it can block there while this thread
        // finds and answers the dialog.
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        new Handler(bridge.getLooper()).post(() -> {
            if (confirm) {
                result.add(fdd.confirm("title", "sure?"));
            } else {
                fdd.alert("title", "note");
                result.add("returned");
            }
        });
        AlertDialog dialog;
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds without running the main looper; the dialog must appear
        // while the bridge thread is still inside the call.
        while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // An empty queue here shows that the call is still blocked while the dialog is open.
        assertNull(result.poll());
        if (button == 0) {
            // Button 0 stands for cancelling the dialog, as the back key would, instead of
            // pressing a button.
            dialog.cancel();
        } else {
            dialog.getButton(button).performClick();
        }
        // Waits up to five seconds for the unblocked call. If none arrives, the result is null and
        // the caller's assertEquals fails.
        Object answer = result.poll(5, TimeUnit.SECONDS);
        bridge.quit();
        return answer;
    }

    @Test
    public void dialogsBlockUntilAnsweredOrCancelled() throws Exception {
        // confirm returns false for the negative button or a cancel, and true for the positive
        // button. alert returns in both cases.
        assertEquals(false, answer(true, AlertDialog.BUTTON_NEGATIVE));
        // Cleared between rounds so the next answer finds the new dialog rather than the previous
        // one.
        ShadowAlertDialog.reset();
        assertEquals(true, answer(true, AlertDialog.BUTTON_POSITIVE));
        ShadowAlertDialog.reset();
        assertEquals(false, answer(true, 0));
        ShadowAlertDialog.reset();
        assertEquals("returned", answer(false, AlertDialog.BUTTON_POSITIVE));
        ShadowAlertDialog.reset();
        assertEquals("returned", answer(false, 0));
    }

    @Test
    public void miIsTheNativeMd5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", fdd.mi("abc"));
    }

    @Test
    public void versionCodeIsTheInstalledOne() {
        // 1 is the versionCode of the installed test build.
        assertEquals(1, fdd.getVersionCode());
    }

    @Test
    public void offerWallsGetTheUserId() {
        fdd.showDianle("1");
        assertEquals("1", Dianle.shownTo);
        fdd.showDomob("2");
        assertEquals("2", DMOfferWall.getInstance(activity).shownTo);
        fdd.showYoumi("3");
        assertEquals("3", OffersManager.getInstance(activity).shownTo);
        fdd.showBeiduo("4");
        assertEquals("4", BeiduoPlatform.shownTo);
        fdd.showWanpu("5");
        fdd.showDatouniao("6");
        fdd.showMidi("7");
        // The first four walls record the id at once. The last three record it only after the main
        // looper runs, so idle comes before their checks.
        idle();
        assertEquals("5", cn.waps.AppConnect.getInstance(activity).shownTo);
        assertEquals("6", com.datouniao.AdPublisher.AppConnect.instance.shownTo);
        assertEquals("7", AdWall.shownTo);
    }

    @Test
    public void limeiWallDisplaysOnceTheAdArrivesAndClosesWhenDismissed() {
        fdd.showLimei("8");
        // The Limei wall opens in its own activity, built here from the intent that showLimei
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LimeiWallActivity wall = Robolectric.buildActivity(LimeiWallActivity.class, intent).setup().get();
        ImmobView view = (ImmobView) ((LinearLayout) wall.findViewById(R.id.layout)).getChildAt(0);
        // The user id reaches the ad view under the key accountname.
        assertEquals("8", view.userInfo.get("accountname"));
        idle();
        // After idle has delivered the ad, the view has been displayed.
        assertTrue(view.displayed);
        wall.onDismissScreen(view);
        // Dismissing the ad screen finishes the wall activity.
        assertTrue(wall.isFinishing());
    }

    @Test
    public void pushRegistersTheUserUntilTheMainScreenCloses() throws Exception {
        fdd.xingeReg("7");
        // The registered account is the user id with uid in front.
        assertEquals("uid7", XGPushManager.account);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A second main activity is created and destroyed. Its onDestroy clears the push account.
        controller.pause().stop().destroy();
        assertNull(XGPushManager.account);
    }
}
