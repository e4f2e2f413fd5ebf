package cn.immob.sdk;

/** Stand-in for the Limei ad SDK (an ad service): what an ad view reports. */
public interface LMAdListener {
    void onAdReceived(ImmobView adview);

    void onDismissScreen(ImmobView adview);

    void onFailedToReceiveAd(ImmobView adview, int errorCode);

    void onLeaveApplication(ImmobView adview);

    void onPresentScreen(ImmobView adview);
}
