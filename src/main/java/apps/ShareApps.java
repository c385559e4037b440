/*
 * Holds the share-source package ids and versions sent by the server in shared static arrays, and
 * checks whether a package is installed by handing the lookup to WebViewHelper.
 */
package apps;

import android.content.Context;

import com.tortavo.webview.WebViewHelper;

/**
 * 服务器下发的分享源包名及版本号，由 ShareSourceLoader 写入，pickInstalledApp 按顺序读取
 */
public class ShareApps {
    /**好友分享源（907）的包名及版本号*/
    public static String[] friendAppIds = new String[0];
    public static String[] friendAppVersions = new String[0];
    /**朋友圈分享源（905）的包名及版本号*/
    public static String[] quanAppIds = new String[0];
    public static String[] quanAppVersions = new String[0];

    /**
     * 分享源是否已安装
     */
    public static boolean isInstalled(String packageName, Context context) {
        // True only when PackageManager can find the package.
        return WebViewHelper.isAppInstalled(packageName, context);
    }
}
