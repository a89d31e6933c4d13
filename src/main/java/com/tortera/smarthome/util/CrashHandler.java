/*
 * Builds a crash report and saves it when a thread dies with an uncaught exception. init stores
 * the context and composes a header describing the device and app. uncaughtException then formats
 * the current time and turns the throwable's stack trace into text. It writes time, header and
 * trace as one string to BUG_FILE.log through FileUtil, then kills the process. The shared
 * instance comes from getInstance, and init must run before a crash is handled, since it supplies
 * both the context used for saving and the header.
 */
package com.tortera.smarthome.util;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * crash handler
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private static String crashHeader;

    // 用来格式化日期
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

    private static CrashHandler instance;

    private CrashHandler() {
    }

    /**
     * Synchronized so that two threads calling it at once cannot each create their own instance.
     */
    public synchronized static CrashHandler getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new CrashHandler();
            return instance;
        }
    }

    /**
     * 初始化
     *
     */
    public void init(Context ctx) {
        context = ctx;
        crashHeader = "\n************* Crash Log Head ****************"
                + "\nDevice Manufacturer: "
                + Build.MANUFACTURER
                + "\nDevice Model       : "
                + Build.MODEL
                + "\nAndroid Version    : "
                + Build.VERSION.RELEASE
                + "\nAndroid SDK        : "
                + Build.VERSION.SDK_INT
                + "\nApp VersionName    : "
                + CommonUtils.getVersionName(ctx)
                + "\nApp VersionCode    : "
                + CommonUtils.getVersionCode(ctx)
                + "\n************* Crash Log Head ****************\n\n";
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        Date date = new Date(System.currentTimeMillis());
        String time = dateFormat.format(date);
        String crashLog = getStackTrace(ex);
        // Saved through the three-argument FileUtil overload, which deletes any existing
        // BUG_FILE.log first, so each crash replaces the previous report rather than appending to
        // it.
        uploadCrash(time + crashHeader + crashLog);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private String getStackTrace(Throwable th) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        th.printStackTrace(printWriter);
        printWriter.close();
        return result.toString();
    }

    /**
     * 将崩溃日志保存到文件
     *
     * @param error
     *            错误日志信息
     */
    private void uploadCrash(String error) {
        LogUtil.logDebug("aaaaa  MyCrashHandler", error);
        FileUtil.saveFileToFileDir(context, "BUG_FILE.log",
                error.getBytes());
    }
}
