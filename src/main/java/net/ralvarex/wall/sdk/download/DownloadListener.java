/*
 * Callback for a queued download: whether it succeeded, and the file.
 */
package net.ralvarex.wall.sdk.download;

import net.ralvarex.wall.sdk.core.DownloadFile;

public interface DownloadListener {
    void onResult(boolean success, DownloadFile file);
}
