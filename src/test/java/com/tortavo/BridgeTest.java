/*
 * Calls the page-facing methods of MainWebView directly and checks their visible effects. These
 * effects are toasts, started intents, shared preferences, log lines and requests or reports
 * reaching the test server.
 */
package com.tortavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.tortavo.act.HomeActivity;
import com.tortavo.share.ShareSourceLoader;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** WeChat login, clipboard, customer service and the open id, called on nativeApp. */
public class BridgeTest extends LaunchedAppTest {

    @Test
    public void wxLoginHandsTheAuthRequestToWeChatOrAsksToInstallIt() {
        // Without WeChat installed, login only shows a toast and starts nothing.
        nativeApp.wxLogin();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(application.getNextStartedActivity());

        TestSupport.installWeChat();
        // Set to true first, so the check below shows wxLogin clears it.
        HomeActivity.wxLoginHandled = true;
        nativeApp.wxLogin();
        Intent intent = application.getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // The auth request asks for the userinfo scope and carries the package name as its state.
        assertEquals("snsapi_userinfo", intent.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("cn.laibiji.df", intent.getStringExtra("_wxapi_sendauth_req_state"));
        assertFalse(HomeActivity.wxLoginHandled);
    }

    @Test
    public void clipboardValueIsItsTextOrEmpty() {
        // An empty clipboard gives an empty string, not null.
        assertEquals("", nativeApp.getClipboardValue());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "口令123"));
        assertEquals("口令123", nativeApp.getClipboardValue());
    }

    @Test
    public void kefuOpensTheShopsServicePageOnlyForWellFormedData() {
        // Data without the || separator opens nothing. With it, the part after || is a path on the
        // host, and the part before becomes shop_id.
        nativeApp.getKefu("shop9");
        assertNull(application.getNextStartedActivity());
        nativeApp.getKefu("shop9||/kefu/chat.html");
        Intent intent = application.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.url() + "/kefu/chat.html?shop_id=shop9", intent.getDataString());
    }

    @Test
    public void openIdSavedSignedInAndSentWithTheNextRequests() throws Exception {
        // An empty open id is stored as "0".
        nativeApp.saveOpenId("");
        assertEquals("0", activity.getSharedPreferences("wx_open_id", Context.MODE_PRIVATE).getString("WX_OPEN_ID", null));
        nativeApp.saveOpenId("oid-1");
        assertEquals("oid-1", activity.getSharedPreferences("wx_open_id", Context.MODE_PRIVATE).getString("WX_OPEN_ID", null));
        // The sign-in is the second MobclickAgent log line, at index 1.
        assertEquals("onProfileSignIn WX oid-1", ShadowLog.getLogsForTag("MobclickAgent").get(1).msg);

        // The five start-up requests are awaited first, so this refresh's three requests land at
        // indexes 5 to 7; the last must carry the saved open id.
        TestSupport.waitForRequests(server, 5);
        ShareSourceLoader.refreshShares(activity, 0, "ua");
        TestSupport.waitForRequests(server, 8);
        assertTrue(server.requests.get(7).contains("&open_id=oid-1&"));

        // Fields are joined by ||. The report this triggers arrives asynchronously, so the test
        // polls until one is recorded and then checks that it starts with the open id.
        nativeApp.shareToMini("page7||标题||描述||img||42");
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.reports.isEmpty();
            }
        });
        assertTrue(server.reports.get(0).startsWith("openid=oid-1&"));
    }
}
