package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for the XG push service: it keeps the account that is registered. */
public class XGPushManager {
    public static String account;

    public static void registerPush(Context context, String account) {
        XGPushManager.account = account;
    }

    public static void unregisterPush(Context context) {
        account = null;
    }
}
