package net.ralvarex.wall.sdk.util;

/** Stand-in for the Midi offer-wall SDK (an ad service): its timeouts, and its server's port on this machine. */
public class NetConfig {
    public static int port = 8000;

    public static int getConnectionTimeout() {
        return 30000;
    }

    public static int getSocketTimeout() {
        return 60000;
    }

    public static int getPort() {
        return port;
    }
}
