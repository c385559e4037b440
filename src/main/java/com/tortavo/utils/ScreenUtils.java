/*
 * Screen metrics and input helpers. An instance records the display's pixel size, density, dpi and
 * diagonal in inches when it is built. getInstance caches the first one, so later calls ignore
 * their context and keep those values even after rotation. Static methods convert between dp, sp
 * and px, show or hide the soft keyboard, and debounce clicks through a shared last-click time.
 */
package com.tortavo.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Locale;

public class ScreenUtils {

    private int screenWidth;//屏幕宽度
    private float screenDensity;//屏幕的比例系数
    private int screenHeight;//屏幕高度
    private int screenDpi;//屏幕dpi
    private double screenSize;//屏幕尺寸
    private static ScreenUtils appScreen;

    private static long lastClickTime;

    public ScreenUtils(Context mContext) {
        //获取手机屏幕宽度
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;//系数

        screenDpi = dm.densityDpi;//系数*160

        //屏幕尺寸：宽高分别除以每英寸的像素！不用考虑屏幕密度和最初dpi。
        screenSize = Double.parseDouble(String.format(Locale.US, "%.2f", Math.sqrt(Math.pow(screenWidth * 1.0 / dm.xdpi, 2) + Math.pow(screenHeight * 1.0 / dm.ydpi, 2))));
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // is 27.5 + 0.5, giving 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        // Same scale as dip2px through densityDpi / 160, but truncated rather than rounded: 10 dp
        // at 440 dpi is 27.5, cast to 27.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dpValue * scale);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(float pxValue, float fontScale) {
        // fontScale comes from the caller; rounding matches px2dip.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(float spValue, float fontScale) {
        return (int) (spValue * fontScale + 0.5f);
    }

    public float getDensity() {
        return screenDensity;
    }


    public int getScreenDpi() {
        return screenDpi;
    }

    public int getScreenHeight() {
        return screenHeight;
    }


    public double getScreenSize() {
        return screenSize;
    }


    public int getScreenWidth() {
        return screenWidth;
    }


    public static ScreenUtils getInstance(Context context) {
        if (appScreen == null) {
            appScreen = new ScreenUtils(context);
        }
        return appScreen;
    }

    /**
     * 显示键盘
     */
    public static void showSoftInput(Context context) {
        InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard, so if it is already showing this call hides it.
        m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.isActive();
        System.out.println("检测键盘的显示状态...");
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        //如果点击事件小于500毫秒，无效
        if (0 < (time - lastClickTime) && (time - lastClickTime) < 500) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

}
