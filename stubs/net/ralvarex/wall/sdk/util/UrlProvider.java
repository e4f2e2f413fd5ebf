package net.ralvarex.wall.sdk.util;

/** Stand-in for the Midi offer-wall SDK (an ad service): its server is on this machine, at NetConfig's port. */
public class UrlProvider {
    public static String getBaseUrl() {
        return "http://localhost:" + NetConfig.getPort() + "/";
    }

    public static String getConfigUrl() {
        return getBaseUrl() + "config";
    }
}
