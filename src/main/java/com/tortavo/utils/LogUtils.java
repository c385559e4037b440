/*
 * Thin wrappers over android.util.Log that write only when DebugConfig.enabled is true, so one
 * flag silences all logging. Each level has a plain form and one taking a Throwable whose stack
 * trace Log appends. println goes to standard output instead, under the same flag.
 */
package com.tortavo.utils;

import android.util.Log;

import com.tortavo.DebugConfig;

public class LogUtils {

    public static void i(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (DebugConfig.enabled) {
            Log.i(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DebugConfig.enabled) {
            Log.e(tag, msg, tr);
        }
    }

    public static void v(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (DebugConfig.enabled) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DebugConfig.enabled) {
            Log.d(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * msg must be non-null while logging is enabled, because toString is called on it.
     */
    public static void println(Object msg) {
        if (DebugConfig.enabled) {
            System.out.println(msg.toString());
        }
    }
}
