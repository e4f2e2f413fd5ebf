package net.youmi.android.offers;

import android.content.Context;

/** Stand-in for the Youmi offer-wall SDK (an ad service): it keeps what it is handed and draws nothing. */
public class OffersManager {
    private static OffersManager instance;
    public static boolean usingServerCallBack;
    public boolean launched;
    public String customUserId;
    public String shownTo;

    public static synchronized OffersManager getInstance(Context context) {
        if (instance == null) {
            instance = new OffersManager();
        }
        return instance;
    }

    public static void setUsingServerCallBack(boolean usingServerCallBack) {
        OffersManager.usingServerCallBack = usingServerCallBack;
    }

    public void onAppLaunch() {
        launched = true;
    }

    public void onAppExit() {
        launched = false;
    }

    public void setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
    }

    public void showOffersWall() {
        shownTo = customUserId;
    }
}
