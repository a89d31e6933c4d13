package com.tortera.smarthome.util;

/**
 * log tools
 */
public class LogUtil {

    public static void logDebug(String paramString1, String paramString2) {
        writeLog(paramString1, paramString2);
    }

    /**
     * The body is empty, so every logDebug and debugView call produces no output.
     */
    public static void writeLog(String paramString1, String paramString2) {
    }

    public static void debugView(String paramString) {
        logDebug("fragView", paramString);
    }
}
