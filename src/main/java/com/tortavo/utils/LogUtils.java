package com.tortavo.utils;

import com.tortavo.DebugConfig;

public class LogUtils {

    public static void i(String tag, String msg) {
        if (DebugConfig.enabled) {
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (DebugConfig.enabled) {
        }
    }

    public static void e(String tag, String msg) {
        if (DebugConfig.enabled) {
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DebugConfig.enabled) {
        }
    }

    public static void v(String tag, String msg) {
        if (DebugConfig.enabled) {
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (DebugConfig.enabled) {
        }
    }

    public static void d(String tag, String msg) {
        if (DebugConfig.enabled) {
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DebugConfig.enabled) {
        }
    }

    public static void w(String tag, String msg) {
        if (DebugConfig.enabled) {
        }
    }

    public static void println(Object msg) {
        if (DebugConfig.enabled) {
            System.out.println(msg.toString());
        }
    }
}
