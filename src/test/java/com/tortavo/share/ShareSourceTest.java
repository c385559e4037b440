/*
 * Exercises ShareSourceLoader against the test share server. fetchSecondTurn, fetchBlacklist and
 * refreshShares each send a request, and the replies land in static fields that the tests poll.
 * setUp gets a fresh server and empty lists from startServer and also clears secondTurn and
 * shareImage, which startServer does not touch. The tests rewrite the data file to show three
 * things: a reply lacking a field keeps the earlier value, a malformed or empty reply keeps the
 * earlier lists, and the request times in Constant hold back repeat requests for ten minutes.
 */
package com.tortavo.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tortavo.TestSupport;
import com.tortavo.common.Constant;
import com.tortavo.utils.UEncrypt;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apps.ShareApps;
import shareserver.ShareServer;

/** The share sources, the second turn and the blacklist from the share-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareSourceTest {
    private ShareServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        ShareSourceLoader.secondTurn = false;
        ShareSourceLoader.shareImage = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Flag 0 sends three requests, as asserted below. The wait ends only once all three replies
     * have filled the friend, quan and other lists.
     */
    private void refreshAll() throws Exception {
        ShareSourceLoader.refreshShares(app, 0, "Mozilla df/1.0");
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShareSourceLoader.friendList.size() == 4 && ShareSourceLoader.quanList.size() == 2
                        && ShareSourceLoader.otherList.size() == 1;
            }
        });
    }

    @Test
    public void secondTurnKeepsOldImageWhenTheReplyHasNone() throws Exception {
        ShareSourceLoader.fetchSecondTurn(app);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShareSourceLoader.secondTurn;
            }
        });
        // The first reply carries this image. The second reply written below has only
        // "second":false, and the image stays the same.
        assertEquals("http://127.0.0.1/share.png", ShareSourceLoader.shareImage);
        // The request carries p=df and the app's version code 1 and name 1.0, the values AppUtils
        // returns in UtilsTest.
        assertTrue(server.requests.get(0).startsWith("GET /getSecondTurn?p=df&vc=1&vn=1.0"));

        TestSupport.writeData("{\"second\":false}");
        ShareSourceLoader.fetchSecondTurn(app);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShareSourceLoader.secondTurn;
            }
        });
        assertEquals("http://127.0.0.1/share.png", ShareSourceLoader.shareImage);
    }

    @Test
    public void blacklistReplacedAndKeptOnAMalformedReply() throws Exception {
        // Adding a stale entry first shows that the reply replaces the list rather than adding to
        // it: size 1 means only com.example.blocked remains.
        ShareSourceLoader.blacklist.add("com.example.old");
        ShareSourceLoader.fetchBlacklist(app);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShareSourceLoader.blacklist.contains("com.example.blocked");
            }
        });
        assertEquals(1, ShareSourceLoader.blacklist.size());

        TestSupport.writeData("{\"blacklist\":\"not a list\"}");
        ShareSourceLoader.fetchBlacklist(app);
        // A malformed reply gives no change to wait for, so the test waits for the second request
        // and settles before checking that the one entry is kept.
        TestSupport.waitForRequests(server, 2);
        TestSupport.settle();
        assertEquals(1, ShareSourceLoader.blacklist.size());
    }

    @Test
    public void sourcesDecryptedReversedAndSplitThenPickedInOrder() throws Exception {
        refreshAll();
        assertEquals(3, server.requests.size());
        String request = server.requests.get(0);
        // The regex leaves brand, connection type and time open. The ua is form-encoded, and
        // share_flag may be 905, 906 or 907 because the three requests can come in any order.
        assertTrue(request, request.matches("GET /ShareInfo3\\?p=df&vc=1&vn=1.0&app_system=android&phone_brand=\\w+"
                + "&connection_type=\\w+&open_id=0&ua=Mozilla\\+df%2F1.0&time=\\d+&share_flag=90[567]"));

        // Entries differ in length: the third friend entry has seven fields with a download url at
        // index 5, and the fourth has five.
        assertEquals("com.example.friend.d", ShareSourceLoader.friendList.get(0)[0]);
        String[] withDownload = ShareSourceLoader.friendList.get(2);
        assertEquals(7, withDownload.length);
        assertEquals("http://127.0.0.1/b.apk", withDownload[5]);
        assertEquals(5, ShareSourceLoader.friendList.get(3).length);
        // quanAppIds holds the quan package names in list order, b before a.
        assertArrayEquals(new String[]{"com.example.quan.b", "com.example.quan.a"}, ShareApps.quanAppIds);
        assertEquals("com.example.group.a", ShareSourceLoader.groupList.get(0)[0]);
        assertEquals("下载其他甲", ShareSourceLoader.otherList.get(0)[6]);
        // a reply that does not decrypt gives "", so the caller's JSONException path keeps the lists
        assertEquals("", UEncrypt.getInstance().build(app).decryptAES("bm90IGVuY3J5cHRlZA=="));

        // With nothing installed pickInstalledApp returns null.
        assertNull(ShareSourceLoader.pickInstalledApp(app, 0));
        TestSupport.install("com.example.friend.a");
        TestSupport.install("com.example.friend.c");
        TestSupport.install("com.example.quan.a");
        // friend.a and friend.c are both installed but c is picked, so the pick follows list
        // order, in which c precedes a. The result is the package name plus a second value, "12"
        // here.
        assertArrayEquals(new String[]{"com.example.friend.c", "12"}, ShareSourceLoader.pickInstalledApp(app, 0));
        assertArrayEquals(new String[]{"com.example.quan.a", "20"}, ShareSourceLoader.pickInstalledApp(app, 1));

        // Names are joined with commas; list 2 has none, which gives "".
        assertEquals("好友甲,好友乙,好友丙", ShareSourceLoader.getShareNames(0));
        assertEquals("朋友圈甲,朋友圈乙", ShareSourceLoader.getShareNames(1));
        assertEquals("", ShareSourceLoader.getShareNames(2));
    }

    @Test
    public void throttledForTenMinutesAndEmptyRepliesKeepTheLists() throws Exception {
        refreshAll();
        // A successful refresh stamps both times, and those stamps hold back the next two calls:
        // the request count stays at 3.
        assertTrue(Constant.HAOYOUREQUESTTIME > 0 && Constant.QUANREQUESTTIME > 0);
        ShareSourceLoader.refreshShares(app, 907, "ua");
        ShareSourceLoader.refreshShares(app, 905, "ua");
        TestSupport.settle();
        assertEquals(3, server.requests.size());

        TestSupport.writeData("{\"905\":[],\"906\":[],\"907\":[]}");
        // Moving only the friend time back ten minutes lifts the hold for 907 alone. The wait ends
        // when that reply stamps a new time.
        Constant.HAOYOUREQUESTTIME -= 600000L;
        final long before = Constant.HAOYOUREQUESTTIME;
        ShareSourceLoader.refreshShares(app, 907, "ua");
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Constant.HAOYOUREQUESTTIME != before;
            }
        });
        assertTrue(server.requests.get(3).endsWith("share_flag=907"));
        // The empty reply still leaves the four friend entries.
        assertEquals(4, ShareSourceLoader.friendList.size());

        Constant.QUANREQUESTTIME -= 600000L;
        // Flag 905 sends two requests, taking the count from 4 to 6. Its empty reply clears
        // otherList, while quanList keeps its two entries.
        ShareSourceLoader.refreshShares(app, 905, "ua");
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShareSourceLoader.otherList.isEmpty();
            }
        });
        assertEquals(6, server.requests.size());
        assertEquals(2, ShareSourceLoader.quanList.size());
    }
}
