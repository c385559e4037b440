/*
 * Shared setup for the Robolectric tests. startServer copies the data file to a temp file and
 * starts ShareServer on it. It points Constant's urls at that server, zeroes the request
 * timestamps and clears every static list in ShareSourceLoader and ShareApps, so each test begins
 * empty. The app's replies reach their callbacks on the main looper, so waitUntil and settle
 * alternate idling it with short sleeps. install and installWeChat register packages with the
 * shadow package manager so the app's installed checks see them. The remaining helpers reach into
 * a launched HomeActivity.
 */
package com.tortavo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import cn.laibiji.df.R;

import com.tortavo.act.HomeActivity;
import com.tortavo.common.Constant;
import com.tortavo.share.ShareSourceLoader;
import com.tortavo.utils.ToastUtils;
import com.tortavo.view.MainWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import apps.ShareApps;
import shareserver.ShareServer;

/** Starts the share-server stand-in, resets the app's static state and drives the main looper. */
public class TestSupport {
    /**
     * The temp copy that the server reads. writeData overwrites it so later requests get other
     * replies; only startServer sets it, so writeData needs startServer to have run.
     */
    public static File dataFile;

    /** The stand-in on 127.0.0.1 with the shipped data file, Constant's addresses pointed at it. */
    public static ShareServer startServer() throws IOException {
        // Working on a temp copy means writeData never changes the file under stubs/share-server.
        dataFile = File.createTempFile("shares", ".json");
        Files.copy(Paths.get("stubs/share-server/shares.json"), dataFile.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ShareServer server = new ShareServer(dataFile, 0);
        Constant.SHARE_API_URL = server.url();
        Constant.HOST_URL = server.url();
        // Zeroing both request times lets refreshShares request again instead of being held back
        // by a time left over from an earlier test; ShareSourceTest shows the ten-minute hold.
        Constant.QUANREQUESTTIME = 0;
        Constant.HAOYOUREQUESTTIME = 0;
        Constant.ISNEWVERSION = false;
        ShareSourceLoader.quanList.clear();
        ShareSourceLoader.friendList.clear();
        ShareSourceLoader.groupList.clear();
        ShareSourceLoader.otherList.clear();
        ShareSourceLoader.blacklist.clear();
        // The app id and version arrays are emptied together with the lists; ShareSourceTest shows
        // quanAppIds being filled again from a server reply.
        ShareApps.friendAppIds = ShareApps.friendAppVersions = new String[0];
        ShareApps.quanAppIds = ShareApps.quanAppVersions = new String[0];
        // ToastUtils keeps one Toast across calls, as UtilsTest shows, so releasing it here makes
        // the next toast a new one.
        ToastUtils.release();
        return server;
    }

    public static void writeData(String json) throws IOException {
        Files.write(dataFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Idles the main looper until the condition holds, ten seconds at most. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The assert inside the loop fails the test with "timed out" after ten seconds instead of
        // letting it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the callbacks already posted; the sleep gives background threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the server has had n requests in all. */
    public static void waitForRequests(final ShareServer server, final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // server.requests counts every request since the server started, so n is a running
                // total, for example 2 after a second fetch.
                return server.requests.size() >= n;
            }
        });
    }

    /** Lets the replies that have arrived reach their callbacks on the main looper. */
    public static void settle() throws Exception {
        // There is no condition here: 30 rounds of idle plus a 10 ms sleep, about 300 ms, serve
        // checks that something did not change.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Installs a package in Robolectric's package manager. */
    public static PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Returns the registered object, so callers can set more fields on it and install it
        // again, as UtilsTest and installWeChat do.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** WeChat as its SDK checks it: the open SDK version and WeChat's signing certificate. */
    public static void installWeChat() {
        PackageInfo info = install("com.tencent.mm");
        info.applicationInfo.metaData = new Bundle();
        // metaData and signatures are set after the first install, and the second installPackage
        // below registers them.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        // The certificate is read by reflection from the SDK's WXApiImplComm, so the package's
        // signature equals the value the SDK holds.
        info.signatures = new Signature[]{new Signature(
                (String) ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(TestSupport.class.getClassLoader(),
                        "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static HomeActivity launch() {
        // setupActivity runs the lifecycle through resume; the extra idle runs the work that it
        // posted.
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static MainWebView mainWebView(HomeActivity activity) {
        return activity.findViewById(R.id.home_web_view);
    }

    /** The system web view that the X5 web view falls back to. */
    public static android.webkit.WebView systemView(HomeActivity activity) {
        // getView returns the inner view, which is cast to the platform WebView; the cast throws
        // ClassCastException if it is any other view.
        com.tencent.smtt.sdk.WebView x5 = activity.findViewById(R.id.layout_main_webview);
        return (android.webkit.WebView) x5.getView();
    }

    public static ShadowWebView systemWebView(HomeActivity activity) {
        return shadowOf(systemView(activity));
    }
}
