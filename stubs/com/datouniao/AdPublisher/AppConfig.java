package com.datouniao.AdPublisher;

import android.content.Context;

/** Stand-in for the Datouniao offer-wall SDK (an ad service): its settings, kept as handed. */
public class AppConfig {
    public String appId;
    public String secretKey;
    public Context ctx;
    public String clientUserId;

    public void setAppID(String appId) {
        this.appId = appId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public void setClientUserID(String clientUserId) {
        this.clientUserId = clientUserId;
    }
}
