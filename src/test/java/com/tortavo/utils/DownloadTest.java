/*
 * Runs a download through the download listener that HomeActivity set on the web view. The file
 * comes from a JDK HttpServer on a free local port, which answers /app/demo.apk with 64 KiB of
 * zero bytes. The success test polls for the install intent, then checks the closed progress
 * dialog, the file-provider uri and the saved file's size. The failure test checks the toasts for
 * a 404 reply and for an empty url.
 */
package com.tortavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tortavo.LaunchedAppTest;
import com.tortavo.TestSupport;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A download that the web view hands to HomeActivity's listener, from a server on 127.0.0.1. */
public class DownloadTest extends LaunchedAppTest {
    private HttpServer files;
    private String base;

    @Before
    public void startFileServer() throws Exception {
        // Port 0 gets a free port; base is built from the port actually bound.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/app/demo.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = new byte[64 * 1024];
                // Passing the body length up front sends a fixed content length rather than a
                // chunked reply.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        files.start();
        base = "http://127.0.0.1:" + files.getAddress().getPort();
    }

    @After
    public void stopFileServer() {
        files.stop(0);
    }

    private void startDownload(String url) {
        // Calls the listener directly, as the web view would. 65536 is the content length,
        // matching the body served.
        TestSupport.systemWebView(activity).getDownloadListener()
                .onDownloadStart(url, "ua", "", "application/vnd.android.package-archive", 65536);
    }

    @Test
    public void apkSavedThenInstalledThroughTheFileProvider() throws Exception {
        startDownload(base + "/app/demo.apk");
        final Intent[] install = new Intent[1];
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The intent is kept from inside the condition because getNextStartedActivity
                // removes it from the queue, and a second call would return null.
                install[0] = application.getNextStartedActivity();
                return install[0] != null;
            }
        });
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        String uri = install[0].getDataString();
        assertTrue(uri, uri.startsWith("content://cn.laibiji.df.customize.fileprovider/") && uri.endsWith("/demo.apk"));
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The part of the uri path after /downloads/ is the file's path under
        // getExternalFilesDir(""), so .../downloads/demo.apk maps to demo.apk there.
        File saved = new File(activity.getExternalFilesDir(""), install[0].getData().getPath().replaceFirst("^/downloads/", ""));
        assertEquals(65536, saved.length());
    }

    @Test
    public void failedOrEmptyDownloadsToast() throws Exception {
        // No context is registered for missing.apk, so HttpServer answers 404 and the app shows
        // the network-failure toast.
        startDownload(base + "/app/missing.apk");
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载失败,请检查网络".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // An empty url toasts at once, with no wait needed.
        startDownload("");
        assertEquals("下载出现错误", ShadowToast.getTextOfLatestToast());
    }
}
