/*
 * Shows one web page in a plain WebView, taking its URL, title and cookie flag from the launching
 * intent's URL, TITLE and ENABLE_COOKIE extras. Every navigation and every resource load is
 * reported as a URL_CHANGE_ACTION broadcast limited to this package, which MainActivity's receiver
 * passes to its page's urlchange_callback. Back closes the window, and the static instance is set
 * on create and cleared on destroy.
 */
package com.meltania.funsmore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.ViewManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SubWindowActivity extends ActionBarActivity {
	private WebView mWebView;
	public static SubWindowActivity instance = null;
	private WebSettings mWebSettings;
	private CookieManager mCookieManager = null;
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_window);
        instance = this;
        
        Intent intent = getIntent();  
        String url = intent.getStringExtra("URL");
        String title = intent.getStringExtra("TITLE");
        boolean enable_cookie = intent.getBooleanExtra("ENABLE_COOKIE", false);
        
        mCookieManager = CookieManager.getInstance();
        mWebView = (WebView)findViewById(R.id.webview);
        mWebSettings = mWebView.getSettings(); 
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        mWebSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
    		
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			// CookieManager is a process-wide singleton, so after any page finishes, cookies
    			// are accepted for all web views regardless of the ENABLE_COOKIE flag.
    			mCookieManager.setAcceptCookie(true);
    		}
    		
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			Intent intent = new Intent(MainActivity.URL_CHANGE_ACTION);
    			intent.putExtra("url", url);
    			// Limiting the broadcast to this package keeps it inside the app; MainActivity's
    			// filter also requires the app's broadcast permission.
    			intent.setPackage(getPackageName());
    			sendBroadcast(intent);
    			// The base implementation returns false, so the WebView still loads the URL itself
    			// after reporting it.
    			return super.shouldOverrideUrlLoading(view, url);
    		}
    		@Override
    		public void onLoadResource(WebView view, String url) {
    			Intent intent = new Intent(MainActivity.URL_CHANGE_ACTION);
    			intent.putExtra("url", url);
    			intent.setPackage(getPackageName());
    			sendBroadcast(intent);
    			super.onLoadResource(view, url);
    		}
        });
        setTitle(title);
        // Applied before loadUrl so the first page is fetched under the caller's cookie choice;
        // ENABLE_COOKIE defaults to false.
        mCookieManager.setAcceptCookie(enable_cookie);
        mWebView.loadUrl(url);
	}
	
	@Override
    protected void onDestroy() {
    	ViewManager view = (ViewManager) mWebView.getParent();
    	view.removeView(mWebView);
    	mWebView.removeAllViews();
    	mWebView.destroy();
    	instance = null;
		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The activity finishes, and the key is still passed to the superclass.
            this.finish();
        } 
        return super.onKeyDown(keyCode, event); 
    }
	
}
