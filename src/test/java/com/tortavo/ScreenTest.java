/*
 * Drives HomeActivity's screen through the platform web view's shadow. It replays client
 * callbacks, clicks title-bar and page buttons, and checks visibility, text, colours and dialogs.
 * finishPage loads a path and fires onPageFinished itself, so each button decision can be tested
 * per path. latestDialog flushes the main looper, so dialogs and the handlers of clicked buttons
 * have run before any check.
 */
package com.tortavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.laibiji.df.R;

import com.tortavo.common.Constant;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The title bar, the web view's clients and the buttons of HomeActivity. */
public class ScreenTest extends LaunchedAppTest {
    /**
     * The platform web view inside the app's web view, and its shadow; both are set before every
     * test.
     */
    private WebView system;
    private ShadowWebView web;

    @Before
    public void findWebView() {
        system = TestSupport.systemView(activity);
        web = shadowOf(system);
    }

    /** Loads the page at path on the stand-in's address and finishes it as the web view would. */
    private void finishPage(String path) {
        // Paths are joined to the server URL, so the app's path checks see the same host as the
        // home page.
        String url = server.url() + path;
        nativeApp.loadUrl(url);
        // Idling between loadUrl and onPageFinished lets work that the load posted to the main
        // looper run first, in the order a real load gives.
        shadowOf(Looper.getMainLooper()).idle();
        web.getWebViewClient().onPageFinished(system, url);
    }

    private boolean shown(int id) {
        // Only VISIBLE counts as shown; both GONE and INVISIBLE count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Dialog latestDialog() {
        // Idling first lets a dialog posted to the main looper appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pageTitleGoesToTitleBarUnlessEmptyOrTheUrl() {
        TextView title = activity.findViewById(R.id.title_bar_text);
        // Titles pass straight to the title bar, and an empty title clears it.
        web.getWebChromeClient().onReceivedTitle(system, "文章列表");
        assertEquals("文章列表", title.getText().toString());
        web.getWebChromeClient().onReceivedTitle(system, "");
        assertEquals("", title.getText().toString());
        // The "x" title is set first, so the next check proves that a title equal to the loaded
        // URL is shown as empty rather than left unchanged.
        web.getWebChromeClient().onReceivedTitle(system, "x");
        web.getWebChromeClient().onReceivedTitle(system, web.getLastLoadedUrl());
        assertEquals("", title.getText().toString());
    }

    @Test
    public void backShownOnlyWhenWebViewCanGoBackAndOffRootPages() {
        // Back needs both history and a path off the root pages. With no history it stays hidden;
        // with history /article/list.html shows it; /index.html hides it again as a root page.
        finishPage("/article/list.html");
        assertFalse(shown(R.id.title_bar_back));
        web.setCanGoBack(true);
        finishPage("/article/list.html");
        assertTrue(shown(R.id.title_bar_back));
        finishPage("/index.html");
        assertFalse(shown(R.id.title_bar_back));
    }

    @Test
    public void backButtonsAndHardwareBackGoBackInTheWebView() {
        // Each back control calls goBack once, raising the count to 1, 2 and then 3.
        web.setCanGoBack(true);
        activity.findViewById(R.id.title_bar_back).performClick();
        assertEquals(1, web.getGoBackInvocations());

        // isShowBackNew(1) also sets Constant.ISNEWVERSION. After that, the old back image stays
        // hidden on a finished page even with history, and the new image takes its place.
        nativeApp.isShowBackNew(1);
        assertTrue(Constant.ISNEWVERSION);
        assertTrue(shown(R.id.title_bar_back_new));
        finishPage("/article/list.html");
        assertFalse(shown(R.id.title_bar_back));
        activity.findViewById(R.id.title_bar_back_new).performClick();
        assertEquals(2, web.getGoBackInvocations());
        // A step of 0 hides the new back image again.
        nativeApp.isShowBackNew(0);
        assertFalse(shown(R.id.title_bar_back_new));

        // Hardware back is consumed only while the web view can go back; once it cannot, the count
        // stays at 3.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(3, web.getGoBackInvocations());
        web.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, web.getGoBackInvocations());
    }

    @Test
    public void refreshReloadsTheCurrentUrl() {
        // Refresh reloads the page in place rather than loading a new URL.
        activity.findViewById(R.id.title_bar_refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void progressBarShownWhileThePageLoads() {
        // The bar is shown from start until finish of each page.
        web.getWebViewClient().onPageStarted(system, server.url() + "/a.html", null);
        assertTrue(shown(R.id.webview_progressBar));
        web.getWebViewClient().onPageFinished(system, server.url() + "/a.html");
        assertFalse(shown(R.id.webview_progressBar));
    }

    @Test
    public void titleBarColourFromThePage() {
        // One call tints both the title bar and the progress bar; each background becomes a
        // ColorDrawable of #01af56.
        nativeApp.setTitleBarColor("#01af56");
        int colour = Color.parseColor("#01af56");
        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.titlebar_root_view).getBackground()).getColor());
        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.webview_progressBar).getBackground()).getColor());
    }

    @Test
    public void javaScriptAlertAndConfirmShowDialogsThatReachTheJsResult() {
        // The receiver records each completed result, so the list size counts completions and each
        // value says whether the result was confirmed.
        final List<Boolean> confirmed = new ArrayList<>();
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                confirmed.add(result.getResult());
            }
        };
        web.getWebChromeClient().onJsAlert(system, "u", "警告", new JsResult(receiver));
        Dialog alert = latestDialog();
        assertTrue(alert instanceof AlertDialog);
        assertEquals("警告", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The alert's result is already complete right after it shows, with no button pressed.
        assertEquals(1, confirmed.size());

        web.getWebChromeClient().onJsConfirm(system, "u", "确认吗", new JsResult(receiver));
        Dialog confirm = latestDialog();
        assertEquals("确认吗", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the positive click's result reach the receiver, making the count 2.
        latestDialog();
        assertEquals(2, confirmed.size());

        JsResult cancelled = new JsResult(receiver);
        web.getWebChromeClient().onJsConfirm(system, "u", "确认吗", cancelled);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        latestDialog();
        // The negative button cancels the result, and the count stays at 2, so the receiver is not
        // reached on cancel here.
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertEquals(2, confirmed.size());
    }

    @Test
    public void javaScriptPromptConfirmsTheTypedTextOrCancels() {
        final List<String> typed = new ArrayList<>();
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                // Prompt results carry the typed string, which is recorded in place of a flag.
                typed.add(((JsPromptResult) result).getStringResult());
            }
        };
        web.getWebChromeClient().onJsPrompt(system, "u", "备注", "旧备注", new JsPromptResult(receiver));
        AlertDialog prompt = (AlertDialog) latestDialog();
        // The edit field is the first child of the dialog's custom panel and starts with the
        // default text.
        EditText field = (EditText) ((ViewGroup) prompt.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("旧备注", field.getText().toString());
        field.setText("新备注");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        latestDialog();
        // The positive button returns the edited text, not the default.
        assertEquals("新备注", typed.get(0));

        JsPromptResult cancelled = new JsPromptResult(receiver);
        web.getWebChromeClient().onJsPrompt(system, "u", "备注", "", cancelled);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        latestDialog();
        // The negative button cancels the prompt instead of returning text.
        assertTrue(shadowOf(cancelled).wasCancelled());
    }

    @Test
    public void shareButtonShownOnSharePagesAndAfterShowShare() {
        // Share pages /article/detail.html and /video/detail.html show the button, while goBack
        // and /index.html hide it.
        finishPage("/article/detail.html");
        assertTrue(shown(R.id.home_share_btn));
        nativeApp.goBack();
        assertFalse(shown(R.id.home_share_btn));
        finishPage("/video/detail.html");
        assertTrue(shown(R.id.home_share_btn));
        finishPage("/index.html");
        assertFalse(shown(R.id.home_share_btn));
        // A showShare payload shows the button even on a page that is not a share page.
        nativeApp.showShare("{\"url\":\"http://s\",\"title\":\"t\",\"description\":\"d\",\"imageUrl\":\"i\",\"type\":1}");
        assertTrue(shown(R.id.home_share_btn));
    }

    @Test
    public void uploadButtonOnArticlePagesPostsTheClipboardText() throws Exception {
        // The upload button appears only under /usrarticle/.
        finishPage("/index.html");
        assertFalse(shown(R.id.home_upload_btn));
        finishPage("/usrarticle/new.html");
        assertTrue(shown(R.id.home_upload_btn));

        final List<String> posts = new ArrayList<>();
        // The provider is swapped for a proxy, so postUrl calls are captured as URL and UTF-8 body
        // instead of being run; every other call goes to the original provider.
        final Object provider = ReflectionHelpers.getField(system, "mProvider");
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        ReflectionHelpers.setField(system, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("postUrl")) {
                            posts.add(args[0] + " " + new String((byte[]) args[1], "UTF-8"));
                            return null;
                        }
                        return method.invoke(provider, args);
                    }
                }));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://m.example/a?b=1"));
        activity.findViewById(R.id.home_upload_btn).performClick();
        // The clipboard text is URL-encoded as the long parameter and posted to
        // /usrarticle/upload.php on the host: ':' becomes %3A, '/' %2F, '?' %3F and '=' %3D.
        assertEquals(server.url() + "/usrarticle/upload.php long=http%3A%2F%2Fm.example%2Fa%3Fb%3D1", posts.get(0));
    }
}
