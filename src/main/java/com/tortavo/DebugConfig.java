/*
 * A single mutable static flag, off by default, read at run time by other code.
 */
package com.tortavo;

/**
 * 调试开关，打开时 LogUtils 才输出日志
 */
public class DebugConfig {
    public static boolean enabled = false;
}
