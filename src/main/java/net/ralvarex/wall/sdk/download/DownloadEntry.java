package net.ralvarex.wall.sdk.download;

import net.ralvarex.wall.sdk.core.DownloadFile;

/** A queued download: the file to fetch, and who hears the result. */
public class DownloadEntry {
    /**
     * Set once by the constructor and read directly within this package.
     */
    DownloadFile file;
    DownloadListener listener;

    public DownloadEntry(DownloadFile file, DownloadListener listener) {
        this.file = file;
        this.listener = listener;
    }
}
