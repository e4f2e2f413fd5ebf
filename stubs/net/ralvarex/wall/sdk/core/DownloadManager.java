package net.ralvarex.wall.sdk.core;

import net.ralvarex.wall.sdk.download.DownloadTask;

/**
 * Stand-in for the Midi offer-wall SDK (an ad service): the state of its config file, as plain
 * fields. It has no payload of its own to load, so it counts as loaded.
 */
public class DownloadManager {
    private static DownloadManager instance;
    public boolean configReady;
    public DownloadFile config;
    public boolean updateRequired;
    public boolean loaded = true;
    public boolean failed;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
            instance.reset();
        }
        return instance;
    }

    public void reset() {
        config = new DownloadFile("config");
        failed = false;
    }

    public boolean isAvailable() {
        return config.url != null;
    }

    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public boolean isBusy() {
        return DownloadTask.getInstance().isRunning();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void markLoaded() {
        loaded = true;
    }

    public void onFailure() {
        failed = true;
    }
}
