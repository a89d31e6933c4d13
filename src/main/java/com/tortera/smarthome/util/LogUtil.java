/*
 * Funnels debug output through writeLog; debugView tags its message "fragView" before passing it
 * to logDebug.
 */
package com.tortera.smarthome.util;

/**
 * log tools
 */
public class LogUtil {

    public static void logDebug(String tag, String message) {
        writeLog(tag, message);
    }

    public static void writeLog(String tag, String message) {
    }

    public static void debugView(String message) {
        logDebug("fragView", message);
    }
}
