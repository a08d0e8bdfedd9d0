package com.SolvoLia.MettanLibrary.Utils;

import android.util.Log;

/**
 * Logger utils, show and print debug message if set
 *
 */
public class MettanLogger {

    /**
     * Static, so one switch covers all callers in the process.
     */
    private static boolean debugEnabled;

    /**
     * Disable the log execution of all the log class method
     */
    public static void disableLog() {
        debugEnabled = false;
    }

    /*
     * Debug
     */

    /**
     * Show a debug message in the console
     * Used to obtain information in a running binary
     */
    public static void logDebug(String message) {
        // The variants without a tag always log under "MettanLog". The WithTag variants use the
        // caller's tag but the same switch.
        if (debugEnabled)
            Log.d("MettanLog", message);
    }

    /**
     * Show a debug message in the console
     * Used to obtain information in a running binary
     */
    public static void logDebugWithTag(String tag, String message) {
        if (debugEnabled)
            Log.d(tag, message);
    }

    /*
     * Info
     */

    /**
     * Show an info message in the console
     * Used to obtain information in a running binary
     */
    public static void logInfo(String message) {
        if (debugEnabled)
            Log.i("MettanLog", message);
    }

    /**
     * Show an info message in the console
     * Used to obtain information in a running binary
     */
    public static void logInfoWithTag(String tag, String message) {
        if (debugEnabled)
            Log.i(tag, message);
    }

    /*
     * Warning
     */

    /**
     * Show a warning message in the console
     * Used to obtain information in a running binary
     */
    public static void logWarning(String message) {
        if (debugEnabled)
            Log.w("MettanLog", message);
    }

    /**
     * Show a warning message in the console
     * Used to obtain information in a running binary
     */
    public static void logWarningWithTag(String tag, String message) {
        if (debugEnabled)
            Log.w(tag, message);
    }

    /*
     * Error
     */

    /**
     * Show an error message in the console
     * Used to obtain information in a running binary
     */
    public static void logError(String message) {
        // Error level is gated too, so errors are silent when logging is off.
        if (debugEnabled)
            Log.e("MettanLog", message);
    }

    /**
     * Show an error message in the console
     * Used to obtain information in a running binary
     */
    public static void logErrorWithTag(String tag, String message) {
        if (debugEnabled)
            Log.e(tag, message);
    }
}
