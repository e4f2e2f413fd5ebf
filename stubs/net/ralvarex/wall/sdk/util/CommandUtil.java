package net.ralvarex.wall.sdk.util;

/** Stand-in for the Midi offer-wall SDK (an ad service): runs a command and waits for it. */
public class CommandUtil {
    public static void exec(String[] command) {
        try {
            Runtime.getRuntime().exec(command).waitFor();
        } catch (Exception e) {
        }
    }
}
