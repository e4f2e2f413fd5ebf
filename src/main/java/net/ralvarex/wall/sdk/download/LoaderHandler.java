package net.ralvarex.wall.sdk.download;

import android.os.Handler;
import android.os.Message;

/** Hands the config server's response, on the main thread, to the launcher. */
class LoaderHandler extends Handler {

    private final Launcher launcher;

    /**
     * The implicit Handler() binds to the creating thread's looper, so build this on the main
     * thread.
     */
    LoaderHandler(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void handleMessage(Message msg) {
        // obj is the config URL from ConfigTask, or null when the request failed.
        launcher.handleResponse((String) msg.obj);
    }
}
