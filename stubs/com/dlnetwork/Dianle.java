package com.dlnetwork;

import android.content.Context;

/** Stand-in for the Dianle offer-wall SDK (an ad service): it keeps what it is handed and draws nothing. */
public class Dianle {
    public static String appId;
    public static String userId;
    public static String shownTo;

    public static void initGoogleContext(Context context, String appId) {
        Dianle.appId = appId;
    }

    public static void setCurrentUserID(Context context, String userId) {
        Dianle.userId = userId;
    }

    public static void showOffers(Context context) {
        shownTo = userId;
    }
}
