/*
 * Hosts a Cordova web view as the app's main screen and acts as the bridge between the page's
 * script and the native side. The start URL comes from Cordova's config, but a text file
 * fdd/config on external storage overrides it; if that file is absent, it is created with the
 * Cordova URL. A broadcast receiver, registered in onCreate and unregistered in onDestroy, takes
 * commands from elsewhere in the app: pass a URL to the page, navigate, exit, or open one of three
 * offer walls for a user ID carried in the intent. onCreate also initializes several ad and
 * offer-wall SDKs and starts a version check whose result arrives on a Handler on the UI thread.
 */
package com.meltania.funsmore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.dm.android.DMOfferWall;

import com.baidu.mobstat.StatService;
import com.bb.dd.BeiduoPlatform;
import com.datouniao.AdPublisher.AppConfig;
import com.datouniao.AdPublisher.AppConnect;
import com.dlnetwork.Dianle;
import com.tencent.android.tpush.XGPushManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ralvarex.wall.sdk.AdWall;
import net.ralvarex.wall.sdk.IAdWallShowAppsNotifier;
import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class MainActivity extends ActionBarActivity 
 implements CordovaInterface, IAdWallShowAppsNotifier {
	
	/**
	 * Assigned in onCreate and used by the receiver, the menu, the back key and onDestroy.
	 */
	private CordovaWebView mCordovaWebView = null;
	/**
	 * These action strings are the only ones added to the receiver's filter, so senders must use
	 * these exact values.
	 */
	public static final String EXIT_APP_ACTION = "com.xingluo.fdd.xwalkembed.EXIT_APP_ACTION";
	public static final String URL_CHANGE_ACTION = "com.xingluo.fdd.URL_CHANGE_ACTION";
	public static final String CHANGE_URL_ACTION = "com.xingluo.fdd.xwalkembed.CHANGE_URL_ACTION";
	public static final String WANPU_WALL_SHOW_ACTION = "com.meltania.funsmore.WANPU_WALL_SHOW_ACTION";
	public static final String DATOUNIAO_WALL_SHOW_ACTION = "com.xingluo.tuideli.DATOUNIAO_WALL_SHOW_ACTION";
	public static final String MIDI_WALL_SHOW_ACTION = "com.xingluo.tuideli.MIDI_WALL_SHOW_ACTION";
	
	private static final String WANPU_APP_ID = "YOUR_WANPU_APP_ID";
	private static final String WANPU_APP_PID = "default";
	
	private static final String YOUMI_APP_ID = "YOUR_YOUMI_APP_ID";
	private static final String YOUMI_APP_SECRET = "YOUR_YOUMI_APP_SECRET";
	
	private static final String DATOUNIAO_APP_ID = "YOUR_DATOUNIAO_APP_ID";
	private static final String DATOUNIAO_APP_KEY = "YOUR_DATOUNIAO_APP_KEY";
	
	private static final String MIDI_PUBLISH_ID = "YOUR_MIDI_PUBLISH_ID";
	private static final String MIDI_APP_KEY = "YOUR_MIDI_APP_KEY";
	
	private static final String BEIDUO_APP_ID = "YOUR_BEIDUO_APP_ID";
	private static final String BEIDUO_APP_KEY = "YOUR_BEIDUO_APP_KEY";
	
	private static final String DOMOB_PUBLISH_ID = "YOUR_DOMOB_PUBLISH_ID";
	private static final String DIANLE_APP_ID = "YOUR_DIANLE_APP_ID";
	
	/**
	 * Starts as Cordova's start URL and is replaced by the external config file's contents when
	 * that file exists.
	 */
	private String index_url = "";
	private MyBroadcastReceiver mBroadcastReceiver;
	
	private WebSettings mWebSettings;
	
	/**
	 * A cached pool grows threads on demand; Cordova plugins obtain it through getThreadPool.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Created lazily on the first DATOUNIAO wall request and closed in onDestroy only if it was
	 * ever created.
	 */
	private AppConnect Datouniao_Instance = null;
	private AppConfig datouniao_config;
	/**
	 * Static handle to the most recently created activity, set in onCreate.
	 */
	public static MainActivity instance = null;
	
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Read for every action; it is null for actions whose sender put no url extra.
			String url = intent.getStringExtra("url");
			// The filter admits only the six listed actions, so action is always one of the cases
			// below.
			switch(action)
			{
			case URL_CHANGE_ACTION: 
			{
				// Escape the url so it stays inside the single-quoted JavaScript string
				String escapedUrl = String.valueOf(url).replace("\\", "\\\\").replace("'", "\\'");
				// String.valueOf turns a missing url into the text "null"; for example, it's
				// becomes it\'s so the quote cannot end the literal.
				mCordovaWebView.loadUrl("javascript:urlchange_callback('" + escapedUrl + "')");
			}
				break;
			case EXIT_APP_ACTION: 
				AppExit(); 
				break;
			case CHANGE_URL_ACTION: 
				mCordovaWebView.loadUrl(url);
				break;
			case WANPU_WALL_SHOW_ACTION:
			{
				String fdd_uid = intent.getStringExtra("FDD_UID");
				// The user ID from the FDD_UID extra is passed straight to the wall; a missing
				// extra passes null.
				cn.waps.AppConnect.getInstance(MainActivity.this).showOffers(MainActivity.this, fdd_uid);
			}
				break;
			case DATOUNIAO_WALL_SHOW_ACTION:
			{
				String fdd_uid = intent.getStringExtra("FDD_UID");
				// The user ID is set on the shared config on every request, so the most recent
				// sender's ID is the one on the config.
				datouniao_config.setClientUserID(fdd_uid);
				if(Datouniao_Instance == null)
				{
					Datouniao_Instance = AppConnect.getInstance(datouniao_config);
				}
				Datouniao_Instance.ShowAdsOffers();
			}
				break;
			case MIDI_WALL_SHOW_ACTION:
			{
				String fdd_uid = intent.getStringExtra("FDD_UID");
				AdWall.setUserParam(fdd_uid);
				AdWall.showAppOffers(MainActivity.this);
			}
				break;
			default: break;
			}
		}
	}
	static {
		// Runs once when the class is initialized, before any md5 call can reach the native
		// method.
		System.loadLibrary("md5");
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "HandlerLeak" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        instance = this;
        
        mBroadcastReceiver = new MyBroadcastReceiver();
        // Registered before the view is looked up; delivery to onReceive happens on the main
        // thread, so it cannot run before onCreate returns.
        registerMyBroadcastReceiver(mBroadcastReceiver);
        
        mCordovaWebView = (CordovaWebView)findViewById(R.id.tutorialView);
        mWebSettings = mCordovaWebView.getSettings(); 
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowFileAccessFromFileURLs(true);
        // setAllowUniversalAccessFromFileURLs only exists from API 16, so it is guarded by the SDK
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	mWebSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        mWebSettings.setJavaScriptEnabled(true);
        // Page script reaches WebAppInterface under the global name fdd.
        mCordovaWebView.addJavascriptInterface(new WebAppInterface(this), "fdd");
        
        // The first load runs Cordova's init, which sets its own client: load before setting ours
        org.apache.cordova.Config.init(this);
     	index_url = org.apache.cordova.Config.getStartUrl();
     	get_url_from_sdcard();
     	mCordovaWebView.loadUrl(index_url);
        
        // Replaces Cordova's client after the first load; load errors show a dialog whose button
        // reloads the page, then Cordova's own error handling still runs.
        mCordovaWebView.setWebViewClient(new CordovaWebViewClient (this, mCordovaWebView){
        	@Override
    		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		Dialog dialog = new AlertDialog.Builder(MainActivity.this) 
	        	        .setTitle("错误") 
	        	        .setMessage("网络故障，请检查网络后刷新") 
	        	        .setPositiveButton("立即刷新", new DialogInterface.OnClickListener() { 
	        	            @Override 
	        	            public void onClick(DialogInterface dialog, int which) { 
	        	            	mCordovaWebView.reload();
	        	            	} 
	        	        }).create(); 
	        	 
        		dialog.show();
        		super.onReceivedError(view, errorCode, description, failingUrl);
        	}
        });
     	
     	Dianle.initGoogleContext(this, DIANLE_APP_ID);
     	DMOfferWall.init(this, DOMOB_PUBLISH_ID);
     	
     	AdManager.getInstance(this).init(YOUMI_APP_ID, YOUMI_APP_SECRET, false);
     	OffersManager.getInstance(this).onAppLaunch();
     	
     	cn.waps.AppConnect.getInstance(WANPU_APP_ID, WANPU_APP_PID, this);
     	
     	// Built here but used only later by the receiver, which adds the user ID before the wall
     	// is shown.
     	datouniao_config = new AppConfig();
     	datouniao_config.setAppID(DATOUNIAO_APP_ID);
     	datouniao_config.setSecretKey(DATOUNIAO_APP_KEY);
     	datouniao_config.setCtx(this);
     	
     	AdWall.init(this, MIDI_PUBLISH_ID, MIDI_APP_KEY);
     	
     	BeiduoPlatform.setAppId(this, BEIDUO_APP_ID, BEIDUO_APP_KEY);
     	
     	// The Handler is created on the UI thread, so handleMessage and any update prompt run
     	// there.
     	final CheckUpdate check_update = new CheckUpdate(this);
     	check_update.getServerVerCode(new Handler(){
     		@Override
     		public void handleMessage(Message msg) {
     			switch(msg.what)
     			{
     			case 1:
     				// what 1 carries a Boolean telling whether the server version was fetched;
     				// other codes are ignored.
     				Boolean ret = (Boolean) msg.obj;
     				if(ret == true)
     				{
     					// The unqualified Config is the class in this package, not Cordova's,
     					// which is always written fully qualified here.
     					int vercode = Config.getVerCode(MainActivity.this);
     					// An update is offered only when the server code is strictly higher:
     					// server 5 against installed 4 prompts, 5 against 5 does nothing.
     					if(check_update.GetNewVerCode() > vercode)
     					{
     						check_update.doNewVersionUpdate();
     					}
     				}
     				break;
     				default:	break;
     			}
     			super.handleMessage(msg);
     		}
         }); 
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
        // Reload and exit consume the event by returning true.
        case R.id.action_reload: mCordovaWebView.reload(); return true;
        case R.id.action_exit: AppExit(); return true;
        case R.id.action_about: 
        	Intent intent = new Intent();  
            intent.setClass(MainActivity.this, AboutActivity.class);  
            startActivity(intent); 
            // The about item opens AboutActivity and then still falls through to the superclass
            // call.
            break;
        }

        return super.onOptionsItemSelected(item);
    } 
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // The back key is handed to the page's script
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	// Returning true means the back key never closes the activity itself; the page script
        	// decides what back does.
        	mCordovaWebView.loadUrl("javascript:backkey_callback()");
            return true; 
        } 
        return super.onKeyDown(keyCode, event); 
    }
    
    @Override
	protected void onResume() {
        // Statistics calls are paired with the lifecycle so each resume has a matching pause.
        StatService.onResume(this);
        super.onResume();
	}
    
    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// Unregistered first so that no broadcast can reach the view after it is destroyed.
    	unregisterMyBroadcastReceiver(mBroadcastReceiver);
    	
    	// The view is detached from its parent before removeAllViews and destroy.
    	ViewManager view = (ViewManager) mCordovaWebView.getParent();
    	view.removeView(mCordovaWebView);
    	mCordovaWebView.removeAllViews();
    	mCordovaWebView.destroy();
    	XGPushManager.unregisterPush(getApplicationContext());
    	OffersManager.getInstance(this).onAppExit();
	    cn.waps.AppConnect.getInstance(this).close();
	    if(Datouniao_Instance != null)
	    {
	    	Datouniao_Instance.close();
	    }
		super.onDestroy();
	}
    
    public void registerMyBroadcastReceiver(MyBroadcastReceiver mReceiver) {
		final IntentFilter intentFilter = new IntentFilter();
		// High priority puts this receiver ahead of lower-priority receivers for the same action.
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		intentFilter.addAction(URL_CHANGE_ACTION);
		intentFilter.addAction(EXIT_APP_ACTION);
		intentFilter.addAction(CHANGE_URL_ACTION);
		intentFilter.addAction(WANPU_WALL_SHOW_ACTION);
		intentFilter.addAction(DATOUNIAO_WALL_SHOW_ACTION);
		intentFilter.addAction(MIDI_WALL_SHOW_ACTION);
		// Only senders holding the permission named after this package plus .permission.BROADCAST
		// can reach the receiver.
		registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.BROADCAST", null);
	}
    
    public void unregisterMyBroadcastReceiver(MyBroadcastReceiver mReceiver) {
		unregisterReceiver(mReceiver);
	}
    
    /**
     * Requests finish and then ends the process immediately, so lifecycle callbacks after finish
     * are not guaranteed to run.
     */
    public void AppExit()
    {
    	finish();
    	System.exit(0);
    }
    
    /**
     * Resolves the start URL from external storage, or seeds that storage with the current URL.
     */
    private void get_url_from_sdcard()
    {
    	File sdcard = Environment.getExternalStorageDirectory();
    	File file = new File(sdcard+"/fdd","config");
    	if(file.exists())
    	{
    		StringBuilder text = new StringBuilder();
        	try {
        	     BufferedReader br = new BufferedReader(new FileReader(         
        	               file));
        	      String line;
        	      while ((line = br.readLine()) != null) {
        	          text.append(line);  
        	      }
        	      br.close();
        	    }
        	    catch (IOException e) {
        	    }

        	// If reading fails partway, whatever was read so far becomes the URL; an empty file
        	// gives an empty URL.
        	index_url = text.toString();
    	}
    	else
    	{
    		File folder = new File(sdcard+"/fdd");  
        	// mkdir returns false if the folder already exists or cannot be made, and then no file
        	// is written.
        	boolean ret = folder.mkdir();
        	if(ret)
        	{
        		File mfile = new File(folder,"config");
        		try{
        			FileOutputStream outputStream = new FileOutputStream(mfile);
        			// Writes the Cordova start URL so the next launch reads the same value back.
        			outputStream.write(index_url.getBytes());  
        			outputStream.close();  
        		} catch (Exception e) {
        			e.printStackTrace();
        		} 
        	}
    	}
    }
    
    // Implemented in the native "md5" library
    public native String md5(String in);

	@Override
	public Activity getActivity() {
		// Cordova uses this activity as its host.
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * Accepts plugin activity requests without starting anything, so plugins get no activity
	 * results.
	 */
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		
	}

	/**
	 * Plugin messages are acknowledged with null and otherwise ignored.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	/**
	 * Offer-wall show and dismiss notifications need no action here.
	 */
	@Override
	public void onShowApps() {
		
	}

	@Override
	public void onDismissApps() {
		
	}

}
