package com.bb.dd;

import android.content.Context;

/** Stand-in for the Beiduo offer-wall SDK (an ad service): it keeps what it is handed and draws nothing. */
public class BeiduoPlatform {
    public static String appId;
    public static String appKey;
    public static String userId;
    public static String shownTo;

    public static void setAppId(Context context, String appId, String appKey) {
        BeiduoPlatform.appId = appId;
        BeiduoPlatform.appKey = appKey;
    }

    public static void setUserId(String userId) {
        BeiduoPlatform.userId = userId;
    }

    public static void showOfferWall(Context context) {
        shownTo = userId;
    }
}
