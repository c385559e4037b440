/*
 * Hosts the app's single web screen, linking a MainWebView to a TitleBarView and to share and
 * upload buttons. Page events flow from MainWebView through its listener into title-bar and button
 * changes. Title-bar clicks and the back key flow the other way into the web view. The share
 * button replays the last JSON payload the page sent, and the upload button posts clipboard text.
 * Lifecycle callbacks are forwarded to the web view and keep ActivityUtils' count of started
 * activities.
 */
package com.tortavo.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.laibiji.df.R;

import com.tencent.smtt.sdk.DownloadListener;
import com.tortavo.common.Constant;
import com.tortavo.config.SysConfigs;
import com.tortavo.share.ShareSourceLoader;
import com.tortavo.utils.ActivityUtils;
import com.tortavo.utils.DownLoadUtils;
import com.tortavo.utils.SystemUtills;
import com.tortavo.view.MainWebView;
import com.tortavo.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：标题栏加网页
 */
public class HomeActivity extends Activity {

    /**微信登录的结果是否已处理*/
    public static boolean wxLoginHandled;

    private TitleBarView mTitleBarView;
    private MainWebView mMainWebView;
    private Button mShareBtn;
    private Button mUploadBtn;
    /**
     * The last share payload sent by the page; null until OnShowShareBtn parses valid JSON, and
     * kept from one page load to the next.
     */
    private JSONObject mShareJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);
        setContentView(R.layout.activity_home);
        mTitleBarView = findViewById(R.id.home_title_bar);
        mMainWebView = findViewById(R.id.home_web_view);
        mShareBtn = findViewById(R.id.home_share_btn);
        mUploadBtn = findViewById(R.id.home_upload_btn);

        mMainWebView.setContext(this);
        // The listener is attached before initHostUrl loads the first page, so events from that
        // load already reach the title bar and buttons.
        mMainWebView.setOnMainWebViewListener(new MainWebView.OnMainWebViewListener() {
            @Override
            public void OnIsShowBackBtn(boolean isShowBackBtn) {
                mTitleBarView.setBackImgVisibility(isShowBackBtn);
            }

            @Override
            public void OnIsShowShareBtn(boolean isShowShareBtn) {
                mShareBtn.setVisibility(isShowShareBtn ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onShowUploadButton(boolean isShow, String title) {
                // The page title becomes the button text even when the button is being hidden.
                mUploadBtn.setText(title);
                mUploadBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }

            @Override
            public void OnSetTitleText(String title) {
                mTitleBarView.setTitleText(title);
            }

            @Override
            public void OnShowShareBtn(String title) {
                // The payload arrives as a JSON string. On malformed JSON the stack trace is
                // printed, and both mShareJson and the button's visibility stay as they were.
                try {
                    mShareJson = new JSONObject(title);
                    mShareBtn.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnIsShowBackNew(int step) {
                // Any positive step shows the new-style back image; 0 or a negative step hides it.
                mTitleBarView.setNewBackImgVisibility(step > 0);
            }

            @Override
            public void OnShowTitleBarColor(String hex) {
                // One hex colour tints both the title bar and the web view's progress bar.
                mTitleBarView.setRootViewBackGround(hex);
                mMainWebView.setProgressBack(hex);
            }
        });
        // Built from two string-array resources: share_pages decide where the share button
        // appears, and root_paths decide where back is hidden.
        mMainWebView.initData(new SysConfigs(getResources().getStringArray(R.array.share_pages),
                getResources().getStringArray(R.array.root_paths)));
        mMainWebView.initListener();
        mMainWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Every download builds a new DownLoadUtils for the URL, starting with a
                // storage-write permission request.
                DownLoadUtils.build().setmContext(HomeActivity.this).setUrl(url).requestWriterPermission();
            }
        });
        mTitleBarView.setOnTitleBarClickListener(new TitleBarView.OnTitleBarClickListener() {
            @Override
            public void OnTitleBarRefresh() {
                mMainWebView.refresh();
            }

            @Override
            public void OnTitleBarBack() {
                mMainWebView.goBack();
            }

            @Override
            public void OnTitleBarNewBack() {
                // Both back images do the same thing: they step the web view back one page.
                mMainWebView.goBack();
            }
        });
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any valid payload arrived does nothing; missing keys fall back to
                // optString's empty string and optInt's 0.
                if (mShareJson != null) {
                    mMainWebView.share(mShareJson.optString("url"), mShareJson.optString("title"),
                            mShareJson.optString("description"), mShareJson.optString("imageUrl"),
                            mShareJson.optInt("type"));
                }
            }
        });
        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard is read at tap time, so an empty clipboard still posts an empty
                // string.
                mMainWebView.postUpload(SystemUtills.paste(HomeActivity.this));
            }
        });
        // Loading starts only after every listener above is attached.
        mMainWebView.initHostUrl(Constant.HOST_URL);

        // Share-source fetching starts at launch: second turn, blacklist, then a refresh with flag
        // 0 and the web view's UA. The start test waits for five requests from these calls.
        ShareSourceLoader.fetchSecondTurn(this);
        ShareSourceLoader.fetchBlacklist(this);
        ShareSourceLoader.refreshShares(this, 0, mMainWebView.getUA());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Incremented in onStart and decremented in onStop, so it counts activities currently
        // started.
        ActivityUtils.activityCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMainWebView.onResume();
    }

    @Override
    protected void onPause() {
        // The web view is paused before super.onPause, and in onDestroy it is torn down before
        // super.onDestroy.
        mMainWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ActivityUtils.activityCount--;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityUtils.removeActivity(this);
        mMainWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web history first; the default handling, which finishes the
        // activity, runs only when there is no history.
        if (keyCode == KeyEvent.KEYCODE_BACK && mMainWebView.canGoBack()) {
            mMainWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
