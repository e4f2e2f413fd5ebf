package net.ralvarex.wall.sdk.core;

import android.content.Context;

import net.ralvarex.wall.sdk.download.DownloadListener;
import net.ralvarex.wall.sdk.download.DownloadTask;

/**
 * Stand-in for the Midi offer-wall SDK (an ad service): it keeps what it is handed and has
 * DownloadTask fetch the config file.
 */
public class SdkManager implements DownloadListener {
    private static SdkManager instance;
    public String baseUrl;
    public int port = 8000;
    public Context context;
    public String appKey;
    public String channel;
    public boolean debug;
    public Boolean configLoaded;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void init(Context context, String appKey, String channel, boolean debug) {
        this.context = context;
        this.appKey = appKey;
        this.channel = channel;
        this.debug = debug;
        DownloadTask.getInstance().enqueue(context, DownloadManager.getInstance().config, this);
    }

    @Override
    public void onResult(boolean success, DownloadFile file) {
        configLoaded = success;
    }
}
