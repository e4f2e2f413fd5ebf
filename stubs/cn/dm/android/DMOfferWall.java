package cn.dm.android;

import android.content.Context;

/** Stand-in for the Domob offer-wall SDK (an ad service): it keeps what it is handed and draws nothing. */
public class DMOfferWall {
    private static DMOfferWall instance;
    public static String publishId;
    public String userId;
    public String shownTo;

    public static void init(Context context, String publishId) {
        DMOfferWall.publishId = publishId;
    }

    public static synchronized DMOfferWall getInstance(Context context) {
        if (instance == null) {
            instance = new DMOfferWall();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void showOfferWall(Context context) {
        shownTo = userId;
    }
}
