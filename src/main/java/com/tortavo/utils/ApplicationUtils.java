/*
 * Ends the current process at once by killing the process with its own pid.
 */
package com.tortavo.utils;

import android.content.Context;
import android.os.Process;

public class ApplicationUtils {

    /**
     * 杀死本应用的进程
     */
    public static void killAppProcess(Context context) {
        Process.killProcess(Process.myPid());
    }
}
