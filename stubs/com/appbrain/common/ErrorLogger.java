package com.appbrain.common;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger: messages go to the log, and every one above debug level
 * to the one listener (the SDK reports them to its server).
 */
public class ErrorLogger {
    public interface Listener {
        void onLog(Level level, String message);
    }

    public enum Level { DEBUG, INFO, WARN, ERROR }

    private static volatile Listener listener;

    protected ErrorLogger() {
    }

    public static void setListener(Listener value) {
        listener = value;
    }

    public static void warn(String message) { log(Level.WARN, message); }

    public static void error(String message) { log(Level.ERROR, message); }

    public static void error(String message, Exception e) { log(Level.ERROR, message + ": " + e); }

    /** Logs the message when the condition fails. */
    public static void check(boolean condition, String message) {
        if (!condition) log(Level.ERROR, message);
    }

    public static void reportException(String where, Throwable t) { log(Level.ERROR, where + ": " + t); }

    public static void reportMessage(String message) { log(Level.WARN, message); }

    public static void reportError(String where, Throwable t) { log(Level.ERROR, where + ": " + t); }

    private static void log(Level level, String message) {
        Log.println(level == Level.ERROR ? Log.ERROR : level == Level.WARN ? Log.WARN : Log.INFO, "AppBrain", message);
        Listener current = listener;
        if (current != null && level != Level.DEBUG) current.onLog(level, message);
    }
}
