package net.youmi.android;

import android.content.Context;

/** Stand-in for the Youmi ad SDK (an ad service): it keeps the app's keys. */
public class AdManager {
    private static AdManager instance;
    public String appId;
    public String appSecret;
    public boolean testMode;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(String appId, String appSecret, boolean testMode) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.testMode = testMode;
    }
}
