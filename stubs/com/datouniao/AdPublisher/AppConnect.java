package com.datouniao.AdPublisher;

/** Stand-in for the Datouniao offer-wall SDK (an ad service): it keeps what it is handed and draws nothing. */
public class AppConnect {
    public static AppConnect instance;
    public final AppConfig config;
    public String shownTo;
    public boolean closed;

    private AppConnect(AppConfig config) {
        this.config = config;
    }

    public static AppConnect getInstance(AppConfig config) {
        instance = new AppConnect(config);
        return instance;
    }

    public void ShowAdsOffers() {
        shownTo = config.clientUserId;
    }

    public void close() {
        closed = true;
    }
}
