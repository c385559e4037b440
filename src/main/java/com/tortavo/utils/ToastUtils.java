/*
 * Toast helper built on the application context from MyApplication, so callers pass no context;
 * release drops the shared Toast so the next showToast makes a new one.
 */
package com.tortavo.utils;

import android.widget.Toast;

import com.tortavo.MyApplication;

public class ToastUtils {

    /*复用同一个Toast，避免短时间内多次调用时重复显示*/
    static Toast toast;

    public static void showToast(String content) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }


    public static void release() {
        if (toast != null) {
            toast = null;
        }
    }
}
