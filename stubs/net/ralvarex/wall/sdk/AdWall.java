package net.ralvarex.wall.sdk;

import android.content.Context;

import net.ralvarex.wall.sdk.download.Launcher;

/**
 * Stand-in for the Midi offer-wall SDK (an ad service), around the SDK's own Launcher and
 * DownloadTask: it starts the Launcher, keeps the user and draws no wall.
 */
public class AdWall {
    public static String userParam;
    public static String shownTo;

    public static void init(Context context, String publishId, String appKey) {
        new Launcher(context, appKey, publishId);
    }

    public static void setUserParam(String userParam) {
        AdWall.userParam = userParam;
    }

    public static void showAppOffers(Context context) {
        shownTo = userParam;
        if (context instanceof IAdWallShowAppsNotifier) {
            ((IAdWallShowAppsNotifier) context).onShowApps();
        }
    }
}
