/*
 * Reacts to page loads. When a page starts it shows the progress bar. When the page finishes it
 * hides the bar, has MainWebView recheck the back and share buttons, and tells the listener
 * whether the upload button applies.
 */
package com.tortavo.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 页面开始加载时显示进度条，加载完成后隐藏，并通知是否显示返回、分享、上传按钮
 */
public class MyWebViewClient extends WebViewClient {

    private MainWebView mMainWebView;
    private ProgressBar mProgressBar;
    private MainWebView.OnMainWebViewListener mainWebViewListener;

    public MyWebViewClient(MainWebView mainWebView, ProgressBar progressBar, MainWebView.OnMainWebViewListener onMainWebViewListener) {
        this.mMainWebView = mainWebView;
        this.mProgressBar = progressBar;
        this.mainWebViewListener = onMainWebViewListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mProgressBar.setVisibility(View.GONE);
        // These run on every finished page, so button state follows each navigation.
        mMainWebView.isCanGoBack();
        mMainWebView.isShowShareBtn(url);
        if (mainWebViewListener != null) {
            String path = Uri.parse(url).getPath();
            // Upload applies only to paths under /usrarticle/, such as /usrarticle/new.html, and
            // the page title becomes the button text. With no listener this step is skipped.
            mainWebViewListener.onShowUploadButton(path != null && path.startsWith("/usrarticle/"), view.getTitle());
        }
    }
}
