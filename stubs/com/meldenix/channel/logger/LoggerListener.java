/*
 * Stand-in for the national-crypto SDK's com.meldenix.channel.logger.LoggerListener (the vendor
 * library is not public). It keeps the last message the crypto stand-in logged, which KyUtils adds
 * to its error text.
 */
package com.meldenix.channel.logger;

public class LoggerListener {

    private static volatile String lastLog = "";

    public static String getLogger() {
        return lastLog;
    }

    public static void log(String message) {
        lastLog = message == null ? "" : message;
    }
}
