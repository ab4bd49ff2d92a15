/*
 * Thin wrappers over android.util.Log that prefix each message with the method name and log it at
 * debug, info or error level. For example, log("T", "send", "ok") writes "send: ok" under tag T.
 */
package com.melbebex.www.jcprintersdk;

import android.util.Log;

/**
 * 打印日志
 */
public class PrintLogger {

    public static void log(String tag, String method, String message) {
        Log.d(tag, method + ": " + message);
    }

    public static void logInfo(String tag, String method, String message) {
        Log.i(tag, method + ": " + message);
    }

    public static void logError(String tag, String method, Throwable throwable) {
        Log.e(tag, method, throwable);
    }
}
