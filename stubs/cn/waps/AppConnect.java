package cn.waps;

import android.content.Context;

/** Stand-in for the Wanpu offer-wall SDK (an ad service): it keeps what it is handed and draws nothing. */
public class AppConnect {
    private static AppConnect instance;
    public String appId;
    public String pid;
    public String shownTo;
    public boolean closed;

    public static synchronized AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    public static AppConnect getInstance(String appId, String pid, Context context) {
        AppConnect connect = getInstance(context);
        connect.appId = appId;
        connect.pid = pid;
        return connect;
    }

    public void showOffers(Context context, String userId) {
        shownTo = userId;
    }

    public void close() {
        closed = true;
    }
}
