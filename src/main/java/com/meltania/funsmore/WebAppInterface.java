/*
 * Bridges page script in a WebView to native Android features: toasts, a status-bar notification,
 * cookie read, write and expiry through the shared CookieManager, opening and closing sub-windows,
 * modal dialogs, broadcasts to the main activity, and several offer walls keyed by a user id.
 * Every public method is marked @JavascriptInterface, so page script can call it, and each one
 * works through the context given to the constructor. Cookie writes are flushed with
 * CookieSyncManager.sync() after they are made. The alert and confirm methods block their caller
 * in a nested Looper until the dialog is answered, and confirm passes its answer back through
 * mConfirmResult.
 */
package com.meltania.funsmore;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.dm.android.DMOfferWall;

import com.bb.dd.BeiduoPlatform;
import com.dlnetwork.Dianle;
import com.tencent.android.tpush.XGPushManager;

import net.youmi.android.offers.OffersManager;

// Controls what is exposed to the JavaScript environment.
public class WebAppInterface {
	/**
	 * Used for toasts, dialogs, intents and system services.
	 */
	Context mContext;
	private CookieManager mCookieManager=null;
	private CookieSyncManager mCookieSyncManager=null;
	/**
	 * Set by confirm's listeners before they end the nested loop, and read after Looper.loop()
	 * returns.
	 */
	private boolean	mConfirmResult;

	public WebAppInterface(Context context) {
		mContext = context;
		mCookieManager=CookieManager.getInstance();
		// CookieSyncManager.createInstance must run before sync() can be used, so it is created
		// here, ahead of any setcookie or deletecookie call.
		mCookieSyncManager=CookieSyncManager.createInstance(mContext);
    }
	 
	@JavascriptInterface
	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
	
	@JavascriptInterface
	public String getcookie(String url, String key) {
		// getCookie returns a "name=value; name2=value2" string, or null when the url has no
		// cookies; in that case the result stays "".
		String cookies=mCookieManager.getCookie(url);
		String	CookieValue="";

        if (cookies != null) {
			// Example: cookies "a=1; b=2" with key "b" split into "a=1" and " b=2"; the second
			// trims to name "b" and returns "2". Only the text between the first and second '=' is
			// returned.
			String[] pairs = cookies.split("[;]");
			for (String cookie : pairs) {
				String[] pair = cookie.split("[=]");
				String name = pair[0].trim();
				if (name.equals(key) == true) {
					CookieValue = pair.length > 1 ? pair[1] : "";
					break;
				}

			}
		}
		
		return CookieValue;
	}
	
	@JavascriptInterface
	public void setcookie(String url, String key, String value) {
		// The pair is written as a bare "key=value" with no path or expiry, then sync() flushes
		// it.
		mCookieManager.setAcceptCookie(true);
		mCookieManager.setCookie(url, key + "=" + value);
		mCookieSyncManager.sync();
	}

	@JavascriptInterface
	public void deletecookie(String url) {
		// Every cookie visible for the url is rewritten with an empty value and a past expiry,
		// then expired cookies are purged and the store is synced; nothing happens when the url
		// has none.
		String cookies=mCookieManager.getCookie(url);

        if (cookies != null) {
			String[] pairs = cookies.split("[;]");
			for (String cookie : pairs) {
				String[] pair = cookie.split("[=]");
				// Expire each cookie by setting a past date
				mCookieManager.setAcceptCookie(true);
				mCookieManager.setCookie(url, pair[0].trim()+"=; Expires=Thu, 18 Dec 2013 12:00:00 GMT;path=/");
			}
			mCookieManager.removeExpiredCookie();
			mCookieSyncManager.sync();
			
		}
	
	}
 
	@JavascriptInterface
	public void showtip(String msg) {
		
		// Same as showToast but shown for LENGTH_LONG.
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

    @JavascriptInterface
    @SuppressLint("NewApi")
    public void shownotify(String from, String msg) {
        // from must not be null, since length() is called on it; an empty sender gets a fixed
        // default title.
        if (from.length() == 0)
            from = "\u7c89\u591a\u591a\u901a\u77e5";

        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        Notification notify = new Notification.Builder(mContext).setContentTitle(from).setContentText(msg).setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher).build();
        notify.icon = R.drawable.ic_launcher;
        notify.tickerText = from;
        notify.when = System.currentTimeMillis();
        notify.defaults = Notification.DEFAULT_SOUND;
        // defaults ends as DEFAULT_ALL, because this assignment replaces the DEFAULT_SOUND one.
        notify.defaults = Notification.DEFAULT_ALL;

        NotificationManager notifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 0x1123, each call replaces the previous notification instead of adding
        // a new one.
        notifyManager.notify(0x1123, notify);

    }

	@JavascriptInterface
    public void newview(String url, String title) {

        // A null or empty title gets a fixed default, and the url and title go to
        // SubWindowActivity as the URL and TITLE extras.
        if (title==null || title.equals("")) title = "\u7c89\u591a\u591a";



        Intent intent=new Intent();
	intent.setClass(mContext, SubWindowActivity.class);
	intent.putExtra("URL", url);
	intent.putExtra("TITLE", title);
	
	mContext.startActivity(intent);
	}

	@JavascriptInterface
    public void newview_cookie(String url, String title) {

        if (title==null || title.equals("")) title = "\u7c89\u591a\u591a";



        Intent intent=new Intent();
	intent.setClass(mContext, SubWindowActivity.class);
	intent.putExtra("URL", url);
	intent.putExtra("TITLE", title);
	// The only difference from newview is this ENABLE_COOKIE extra.
	intent.putExtra("ENABLE_COOKIE", true);
	mContext.startActivity(intent);
	}

	@JavascriptInterface
    public void closesubview() {
	// instance is a static field, so the null check covers the case where no sub-window is open.
	if (SubWindowActivity.instance != null) {
		SubWindowActivity.instance.finish();
	}
    }

	@JavascriptInterface
    public void closesubview_cookie() {
	closesubview();
    }

	@JavascriptInterface
	public String mi(String val) {
		String re = "";
		try {
			// Any exception, including a null MainActivity.instance, is printed and "" is
			// returned.
			re = MainActivity.instance.md5(val);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return re;
	}
 
	@JavascriptInterface
    public void exit() {
        Intent intent = new Intent(MainActivity.EXIT_APP_ACTION);
        mContext.sendBroadcast(intent);
    }

	@JavascriptInterface
    public void log(String s) {
        Log.i("REMOTE", s);
    }

	@JavascriptInterface
	public void change_home_url(String url) {
		Intent intent = new Intent(MainActivity.CHANGE_URL_ACTION);
		intent.putExtra("url", url);
		// setPackage limits delivery to receivers in this app; the exit broadcast above has no
		// such limit.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

    // Blocks in a nested message loop until the dialog is dismissed
    @JavascriptInterface
    @SuppressLint("HandlerLeak")
    public void alert(String title, String message) {
        // The handler is bound to the current thread's Looper, and its handleMessage throws; that
        // exception escapes Looper.loop() below, which is how the nested loop ends.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };

        AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, "\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK and cancel both post the message, so any way of closing the dialog unblocks
                // the caller.
                handler.sendMessage(handler.obtainMessage());
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.sendMessage(handler.obtainMessage());
            }
        });
        dlg.show();

        // The catch ends the wait and returns; it also swallows any other RuntimeException raised
        // while the loop runs.
        try { Looper.loop(); }
        catch(RuntimeException e) { };
    }


    // Blocks in a nested message loop until the user picks an answer
    @JavascriptInterface
    @SuppressLint("HandlerLeak")
    public boolean confirm(String title, String message) {
        // Uses the same throw-to-exit nested loop as alert.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };

        AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, "\u662f", new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result is stored before the message is posted, so it is set when the loop
                // exits.
                mConfirmResult = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "\u5426", new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mConfirmResult = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling counts as "no".
                mConfirmResult = false;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        dlg.show();

        try { Looper.loop(); }
        catch(RuntimeException e) { };
        // Returns true only when the positive button was pressed.
        return mConfirmResult;
    }

    /**
     * Registers the user id with the XG push service.
     */
    @JavascriptInterface
    public void xingeReg(String uid) {
        // The account name is "uid" plus the id, e.g. uid "42" becomes "uid42".
        XGPushManager.registerPush(mContext.getApplicationContext(),"uid" + uid);
    }

    @JavascriptInterface
    public void showDianle(String uid) {
        // The user id is set before the wall is shown.
        Dianle.setCurrentUserID(mContext, uid);
        Dianle.showOffers(mContext);
    }

    @JavascriptInterface
    public void showDomob(String uid) {
        DMOfferWall.getInstance(mContext).setUserId(uid);
        DMOfferWall.getInstance(mContext).showOfferWall(mContext);
    }

    @JavascriptInterface
    public void showYoumi(String uid) {
        OffersManager.getInstance(mContext).setCustomUserId(uid);
        // Server callbacks are switched on before the wall is shown.
        OffersManager.setUsingServerCallBack(true);
        OffersManager.getInstance(mContext).showOffersWall();
    }

    @JavascriptInterface
    public void showLimei(String uid) {
        Intent intent = new Intent();
        // This wall and the three broadcast walls below all pass the id in the "FDD_UID" extra.
        intent.putExtra("FDD_UID", uid);
        intent.setClass(mContext, LimeiWallActivity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void showWanpu(String uid) {
        // Broadcast without setPackage; handling belongs to whatever receives this action.
        Intent intent = new Intent(MainActivity.WANPU_WALL_SHOW_ACTION);
        intent.putExtra("FDD_UID", uid);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void showDatouniao(String uid) {
        Intent intent = new Intent(MainActivity.DATOUNIAO_WALL_SHOW_ACTION);
        intent.putExtra("FDD_UID", uid);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void showMidi(String uid) {
        Intent intent = new Intent(MainActivity.MIDI_WALL_SHOW_ACTION);
        intent.putExtra("FDD_UID", uid);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void showBeiduo(String uid) {
        BeiduoPlatform.setUserId(uid);
        BeiduoPlatform.showOfferWall(mContext);
    }
    
    @JavascriptInterface
    public int getVersionCode() {
        return Config.getVerCode(mContext);
    }
}
