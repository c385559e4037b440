/*
 * Drives the share calls that the page makes on nativeApp, then checks the intents they start and
 * the toasts they show. The @Before waits until the launched app's start-up requests have filled
 * friendList with four sources and quanList with two. Each test then installs packages so a source
 * matches, makes a share call, idles the main looper and reads the next started activity. Share
 * data arrives as one string split on "||" into url, title, description and image. The
 * mini-program share takes a fifth field, the uid, and also sends a report to the server.
 */
package com.tortavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.laibiji.df.R;

import com.tortavo.share.ShareSourceLoader;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Link, image and mini-program shares called on nativeApp as the page calls them. */
public class ShareTest extends LaunchedAppTest {

    @Before
    public void waitForSources() throws Exception {
        // the sources that the start asked the server for
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShareSourceLoader.friendList.size() == 4 && ShareSourceLoader.quanList.size() == 2;
            }
        });
    }

    /**
     * Idles the main looper first so a share posted to it has run. Returns null when nothing was
     * started, which the last mini-program check relies on.
     */
    private Intent nextShare() {
        shadowOf(Looper.getMainLooper()).idle();
        return application.getNextStartedActivity();
    }

    @Test
    public void linkAndImageSharesGoToTheFirstInstalledSource() {
        // Only friend.c and quan.b are installed, so each share must skip the sources ahead of
        // them in the server's lists and take the first installed one.
        TestSupport.install("com.example.friend.c");
        TestSupport.install("com.example.quan.b");
        nativeApp.shareToWXSession("http://m.example/a||标题||描述||http://m.example/a.png");
        Intent intent = nextShare();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.example.friend.c", intent.getPackage());
        // The text extra joins title, description and url with newlines; the image url of a link
        // share is not part of it.
        assertEquals("标题\n描述\nhttp://m.example/a", intent.getStringExtra(Intent.EXTRA_TEXT));

        nativeApp.shareToWXTimeline("http://m.example/a||标题||描述||http://m.example/a.png");
        assertEquals("com.example.quan.b", nextShare().getPackage());

        // The last argument picks the list: 1 takes the quan source here and 0 takes the friend
        // source below. For an image share the image url itself is the text.
        nativeApp.shareImg("http://m.example/a.png", 1);
        intent = nextShare();
        assertEquals("com.example.quan.b", intent.getPackage());
        assertEquals("http://m.example/a.png", intent.getStringExtra(Intent.EXTRA_TEXT));

        nativeApp.share("http://m.example/b", "t", "d", "i", 0);
        assertEquals("com.example.friend.c", nextShare().getPackage());

        nativeApp.showShare("{\"url\":\"http://m.example/c\",\"title\":\"标题\",\"description\":\"描述\",\"imageUrl\":\"i\",\"type\":1}");
        // The showShare data is shared when home_share_btn is clicked; its type 1 sends it to the
        // quan source like the other type-1 calls.
        activity.findViewById(R.id.home_share_btn).performClick();
        intent = nextShare();
        assertEquals("com.example.quan.b", intent.getPackage());
        assertEquals("标题\n描述\nhttp://m.example/c", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void toastNamesTheSourcesWhenNoneIsInstalledOrTheDataIsShort() {
        // With nothing installed no activity starts, and the toast lists the friend source names
        // joined by commas, the same string that getShareNames(0) gives.
        nativeApp.shareToWXSession("http://m.example/a||标题||描述||http://m.example/a.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(application.getNextStartedActivity());
        assertEquals("请先安装好友甲,好友乙,好友丙中的一个", ShadowToast.getTextOfLatestToast());

        // Three fields instead of four give the data-failure toast rather than an intent.
        nativeApp.shareToWXTimeline("http://m.example/a||标题||描述");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("啊哦,分享信息获取失败了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniProgramGoesToWeChatAndTheReportToTheServer() throws Exception {
        TestSupport.installWeChat();
        // The image path is on the test server, and the thumbnail assertion below needs only some
        // bytes, whether or not that image loads.
        nativeApp.shareToMini("page7||标题||描述||" + server.url() + "/no-image.png||42");
        Intent intent = nextShare();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // The path is built from the uid in the fifth field and the page id in the first.
        assertEquals("/pages/list/list.html?uid=42&id=page7", intent.getStringExtra("_wxminiprogram_path"));
        assertEquals("标题", intent.getStringExtra("_wxobject_title"));
        assertTrue(intent.getByteArrayExtra("_wxobject_thumbdata").length > 0);

        // The report arrives asynchronously, so the test polls server.reports instead of reading
        // it at once.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.reports.isEmpty();
            }
        });
        String report = server.reports.get(0);
        // Fields are matched by substring, so their order and any extra fields in the report don't
        // matter.
        for (String field : new String[]{"openid=0", "url=/pages/list/list.html?uid=42&id=page7", "title=标题",
                "text=描述", "scene=0", "version=1", "platform=xcx", "share=android"}) {
            assertTrue(report, report.contains(field));
        }

        // Without the fifth uid field nothing is started.
        nativeApp.shareToMini("page7||标题||描述||img");
        assertNull(nextShare());
    }
}
