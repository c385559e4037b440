/*
 * Launches the app and checks its first load: the loaded URL, the extra Referer and TJID headers,
 * the user agent suffix, blocked mixed content and a visible title bar. It then waits for the
 * start-up share-source requests. Next it plays a received title and a finished share page with
 * history, and draws the window into a PNG.
 */
package com.tortavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;

import cn.laibiji.df.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * The README's start: the app opens its home page against the share-server stand-in,
 * prints what the web view loaded and the title bar's state, and writes target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends LaunchedAppTest {

    @Test
    public void startLoadsHomePageWithHeadersAndUserAgent() throws Exception {
        // The shadow of the platform web view inside the app's web view exposes the last URL,
        // headers and clients.
        android.webkit.WebView system = TestSupport.systemView(activity);
        ShadowWebView webView = shadowOf(system);
        Map<String, String> headers = webView.getLastAdditionalHttpHeaders();
        View titleBar = activity.findViewById(R.id.titlebar_root_view);
        String ua = nativeApp.getUA();
        System.out.println("loaded " + webView.getLastLoadedUrl() + " with headers " + headers);
        System.out.println("user agent: " + ua);
        System.out.println("title bar shown: " + (titleBar.getVisibility() == View.VISIBLE) + ", back shown: "
                + (activity.findViewById(R.id.title_bar_back).getVisibility() == View.VISIBLE));

        // The first load goes to the test server's own URL, with the two extra headers checked
        // below.
        assertEquals(server.url(), webView.getLastLoadedUrl());
        assertEquals("no-referrer", headers.get("Referer"));
        assertEquals("official", headers.get("TJID"));
        assertTrue(ua.endsWith(" df/1.0"));
        // The web view is set never to load insecure content into a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, system.getSettings().getMixedContentMode());
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        // the share sources are asked for at start: second turn, blacklist and the three kinds
        TestSupport.waitForRequests(server, 5);

        // as the page would go on: a title, then a share page with history, so that the back image
        // and the share button show in the screenshot
        webView.getWebChromeClient().onReceivedTitle(system, "首页");
        // History must be set before onPageFinished, because the finish handler reads it to decide
        // whether back shows; idle then runs posted UI work before drawing.
        webView.setCanGoBack(true);
        webView.getWebViewClient().onPageFinished(system, server.url() + "/article/detail.html");
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out window size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist or the
        // stream fails to open.
        File png = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
