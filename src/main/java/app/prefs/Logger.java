/*
 * Offers static debug, error, info, verbose and warning calls with tag and message arguments;
 * callers may log freely, as nothing is emitted.
 */
package app.prefs;

// Logging is disabled; every method does nothing.
public abstract class Logger {

    public static void logDebug(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }

    public static void logInfo(String message) {
    }

    public static void logVerbose(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }
}
