package cn.immob.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.Hashtable;

/**
 * Stand-in for the Limei ad SDK's wall view (an ad service): it draws nothing. Once it has a
 * listener, it reports an arrived ad to it.
 */
public class ImmobView extends View {
    public final String adUnitId;
    public final AdType adType;
    public Hashtable<String, String> userInfo;
    public boolean displayed;

    public ImmobView(Context context, String adUnitId, AdType adType) {
        super(context);
        this.adUnitId = adUnitId;
        this.adType = adType;
    }

    public void setUserInfo(Hashtable<String, String> userInfo) {
        this.userInfo = userInfo;
    }

    public void setAdListener(final LMAdListener listener) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                listener.onAdReceived(ImmobView.this);
            }
        });
    }

    public void display() {
        displayed = true;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
    }
}
