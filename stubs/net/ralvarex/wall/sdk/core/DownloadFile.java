package net.ralvarex.wall.sdk.core;

import java.io.File;

/** Stand-in for the Midi offer-wall SDK (an ad service): a file to download, kept in the temp dir. */
public class DownloadFile {
    public String url;
    private final String name;

    public DownloadFile(String name) {
        this.name = name;
    }

    public File getFile() {
        return new File(System.getProperty("java.io.tmpdir"), name);
    }

    public boolean isSameAs(DownloadFile other) {
        return name.equals(other.name) && url.equals(other.url);
    }
}
