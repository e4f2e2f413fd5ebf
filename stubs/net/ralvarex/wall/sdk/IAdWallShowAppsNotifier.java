package net.ralvarex.wall.sdk;

/** Stand-in for the Midi offer-wall SDK (an ad service): what the wall tells the screen that shows it. */
public interface IAdWallShowAppsNotifier {
    void onShowApps();

    void onDismissApps();
}
