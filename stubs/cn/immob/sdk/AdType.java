package cn.immob.sdk;

/** Stand-in for the Limei ad SDK (an ad service): the kinds of ad view. */
public enum AdType {
    WALL
}
