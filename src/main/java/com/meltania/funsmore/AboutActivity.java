/*
 * Shows a fixed description text and the installed version name. Tapping the update button asks
 * CheckUpdate for the server's version code and handles the reply on the main thread through a
 * Handler. A message with what 1 and a true Boolean leads to either the update prompt or the
 * already-latest notice. Any other message only passes on to the base handler, and the back key
 * closes the screen.
 */
package com.meltania.funsmore;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends ActionBarActivity
{
	static final String about_str = "\t粉多多——是目前使用人数最多功能最全的互粉应用，与人工互粉的原理是一样的，只是更快更高效。目前已有120000注册用户。旨在帮助用户获得更多的粉丝数量、提升人气，提高搜索排名，从而帮助用户实现更好的营销推广效果。\r\n\n"
			+ "\t软件作用：支持微淘互粉、微博互粉、微信互粉、美丽说互粉、蘑菇街互粉、淘宝店铺收藏、天猫品牌关注、优站喜欢、QQ空间说说求转发等，后续将支持更多的平台。功能齐全，如微淘广播求评论、微博求转发求评论、说说求转发求评论等等，是营销推广的一大助力，让你的信息更快的传播快速增加粉丝，增长人气，提高你的搜索排名，从而吸引更多的潜在用户，成为大V不是梦想！";

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("关于粉多多");
        
        TextView about_textview = (TextView)findViewById(R.id.about_textView);
        about_textview.setTextSize(18);
        about_textview.setText(about_str);
        
        TextView  show_version_textview = (TextView)findViewById(R.id.showVersion_textView);
        String vername = Config.getVerName(this);
        show_version_textview.setTextSize(18);
        show_version_textview.setText("当前软件版本：V" + vername);
        
	    Button update_button = (Button)findViewById(R.id.button_update);
	    update_button.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v) 
			{
                // Declared final so the anonymous Handler can read the fetched code from this same
                // instance once getServerVerCode reports back.
                final CheckUpdate check_update = new CheckUpdate(AboutActivity.this);
                check_update.getServerVerCode(new Handler()
		        {
	            	@Override
	        		public void handleMessage(Message msg) 
	        		{
	                	switch (msg.what) 
	                	{
		                	case 1:
		                	{
		                		// For what 1, msg.obj holds a Boolean; false means no server code
		                		// was obtained, so neither dialog is shown.
		                		Boolean ret = (Boolean)msg.obj;
		                		if(ret)
		                		{
					                final int versionCode = Config.getVerCode(AboutActivity.this);
					                int serverCode = check_update.GetNewVerCode();
					                
					                // Only a strictly larger server code offers the update: with
					                // local 5, a server 5 shows the not-new notice and a server 6
					                // offers the update.
					                if (serverCode > versionCode) 
					                {
					                	check_update.doNewVersionUpdate();
					                } else 
					                {
					                	check_update.notNewVersionShow();
					                }
		                		}
		                		break;
		                	}
							default:
								break;
	        			}
	                	super.handleMessage(msg);
	        		}
	            });
			}
        });
    }
	
	/**
     * onKeyDown事件（重写系统物理按键的处理事件）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Back finishes the activity, and the event still goes on to the base class; other keys
    	// pass straight through.
    	switch (keyCode)
    	{
    		/**back键**/
    		case KeyEvent.KEYCODE_BACK:
    		{
    			this.finish();
    			break;
    		}
    		default:
    			break;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
}
