package com.tornelor.android.data.widget.kikilalapackage.util;

/**
 * Log.java
 */
public class Log {

    /**
     * Debug logs are written only when Constants.DEBUG_LOG is true.
     */
    public static void d(String tag, String msg) {
        if (Constants.DEBUG_LOG) {
            android.util.Log.d(tag, msg);
        }
    }

    /**
     * Verbose logs are written only when Constants.DEBUG_LOG is true.
     */
    public static void v(String tag, String msg) {
        if (Constants.DEBUG_LOG) {
            android.util.Log.v(tag, msg);
        }
    }

    /**
     * Error logs are always written.
     */
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
