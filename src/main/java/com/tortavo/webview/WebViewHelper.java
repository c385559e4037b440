/*
 * Web view and package helpers: one adds the product flag and app version to the user agent, and
 * the other checks installation by looking up a package.
 */
package com.tortavo.webview;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tortavo.common.Constant;
import com.tortavo.utils.AppUtils;

public class WebViewHelper {

    /**
     * 在WebView的UA后追加产品标识和版本号
     */
    public static void appendUserAgent(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Appends rather than replaces, giving a UA ending in df/1.0 for version 1.0, as the start
        // test expects; each call appends again.
        settings.setUserAgentString(settings.getUserAgentString() + " " + Constant.PACKFLAG + "/"
                + AppUtils.getVersionName(webView.getContext()));
    }

    /**
     * 应用是否已安装
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // Any found package counts as installed, whatever its version.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
