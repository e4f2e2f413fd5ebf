/*
 * Hosts a full-screen offer-wall ad view from the cn.immob SDK, tagged with the user id passed in
 * the FDD_UID extra. onCreate builds the view, attaches it to the layout and registers this
 * activity as its listener. The SDK then calls onAdReceived to show the wall and onDismissScreen
 * to close the screen. Pause, resume and destroy are forwarded to the view so it follows the
 * activity lifecycle, while back closes the screen and the menu key is swallowed.
 */
package com.meltania.funsmore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import cn.immob.sdk.AdType;
import cn.immob.sdk.ImmobView;
import cn.immob.sdk.LMAdListener;

import java.util.Hashtable;

public class LimeiWallActivity extends ActionBarActivity implements LMAdListener
{
	/**
	 * Ad unit id handed to the SDK when the wall view is built.
	 */
	private static final String LIMEI_GUANGGAOWEI_ID = "YOUR_LIMEI_AD_UNIT_ID";
	
	private ImmobView mImmobView = null;
	private LinearLayout layout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_limei_wall);
		layout = (LinearLayout)findViewById(R.id.layout);
		
		Intent intent = getIntent();
		// Hashtable rejects null values, so this extra must be present or the put below throws.
		String fdd_uid = intent.getStringExtra("FDD_UID");
		
		// new the view
		mImmobView = new ImmobView(LimeiWallActivity.this,
								   LIMEI_GUANGGAOWEI_ID,
								   AdType.WALL);
		// declare the layout of ImmobView
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																		 LinearLayout.LayoutParams.MATCH_PARENT);

		// set layout of ImmobView
		mImmobView.setLayoutParams(params);
		
		Hashtable<String, String> userProperties = new Hashtable<String, String>();
		// The user id reaches the SDK under the key accountname.
		userProperties.put("accountname", fdd_uid); // 粉多多UID
		mImmobView.setUserInfo(userProperties);
		
		// This activity receives the SDK callbacks implemented below.
		mImmobView.setAdListener(LimeiWallActivity.this);
		layout.addView(mImmobView);
		layout.setBackgroundColor(Color.WHITE);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		// destroy the ImmobView
		if (mImmobView != null) 
		{
			mImmobView.destroy();
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();

		// Relies on mImmobView having been set in onCreate, which always runs before onPause and
		// onResume.
		mImmobView.onPause();
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		mImmobView.onResume();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onAdReceived(ImmobView adview) 
	{
		// display the ImmobView
		if (mImmobView != null) 
		{
			// The wall becomes visible only once the SDK reports an ad, not when it is added in
			// onCreate.
			mImmobView.display();
		}
	}

	@Override
	public void onDismissScreen(ImmobView adview)
	{
		// Dismissing the wall also closes this activity, since the wall is its only content.
		finish();
	}
	
	@Override
	public void onFailedToReceiveAd(ImmobView adview, int errorCode)
	{
		
	}

	@Override
	public void onLeaveApplication(ImmobView adview)
	{
		
	}

	@Override
	public void onPresentScreen(ImmobView adview)
	{
		
	}
	
	/**
     * onKeyDown事件（重写系统物理按键的处理事件）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Returning true consumes the key, so back and menu never reach the base class and menu
    	// does nothing; all other keys use the base result.
    	boolean ret = true;
    	switch (keyCode)
    	{
    		/**back键**/
    		case KeyEvent.KEYCODE_BACK:
    		{
    			this.finish();
    			break;
    		}
    		/**menu键**/
    		case KeyEvent.KEYCODE_MENU:
    		{
    			break;
    		}
    		/**默认**/
    		default:
    		{
    			ret = super.onKeyDown(keyCode, event);
    			break;
    		}
    	}
    	return ret;
    }
	
}
