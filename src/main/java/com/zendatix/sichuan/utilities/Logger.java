/*
 * Thin wrappers over Android's Log.d, plus a helper that writes the current thread's stack trace
 * to logcat. The trace goes out one frame per line, between start and end marker lines.
 */
package com.zendatix.sichuan.utilities;

import android.util.Log;

import java.text.SimpleDateFormat;

public class Logger {

    public static String logFileName = "LogFile.txt";

    private static Boolean logToConsole = true;
    private static Boolean logToFile = true;

    private static char logLevel = 'v';
    private static String logDirectory = "/sdcard/";
    private static int logCount = 0;

    private static String defaultLogFileName = "Log.txt";

    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    public static void logDebug(String logCategory, String message) {
        Log.d(logCategory, message);
    }

    public static void logMessage(String logCategory, String message) {
        Log.d(logCategory, message);
    }

    public static void logDebugException(String logCategory, String message, Throwable throwable) {
        Log.d(logCategory, message, throwable);
    }

    public static void logStackTrace(String logCategory) {

        // The first entries belong to the stack-capturing call and to logStackTrace itself, so the
        // caller's frame comes after them.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        logMessage(logCategory, " ========= START TRACE ======== ");

        for (StackTraceElement e : stackTrace) {
            logMessage(logCategory, e.getFileName() + " - " + e.getLineNumber() + ": " + e.getClassName() + "::" + e.getMethodName());
        }

        logMessage(logCategory, " ========= END TRACE ======== ");

    }

}
