package com.baidu.mobstat;

import android.content.Context;

/** Stand-in for Baidu's analytics service: it keeps the screen that is in front. */
public class StatService {
    public static Context resumed;

    public static void onResume(Context context) {
        resumed = context;
    }

    public static void onPause(Context context) {
        resumed = null;
    }
}
