/*
 * Wraps a Tencent X5 WebView and a progress bar in a FrameLayout, turns on JavaScript, and exposes
 * this object to page scripts as nativeApp so the page can start WeChat login, sharing, clipboard
 * reads, support contact and title-bar changes. Page state goes back to the hosting screen through
 * OnMainWebViewListener, which shows or hides the back, share and upload buttons and sets the
 * title. The listener must be set before initListener, because initListener gives the current
 * listener to both clients only once. setContext must be called before the page uses any bridge
 * method that needs a Context. Bridge calls can arrive on a thread other than the UI thread, so
 * the methods that load pages or share post their work to the WebView's thread.
 */
package com.tortavo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.laibiji.df.R;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.tortavo.MyApplication;
import com.tortavo.act.HomeActivity;
import com.tortavo.common.Constant;
import com.tortavo.config.SysConfigs;
import com.tortavo.share.ShareHelper;
import com.tortavo.share.WxMiniProgramSharer;
import com.tortavo.utils.KeFuUtils;
import com.tortavo.utils.LogUtils;
import com.tortavo.utils.StringUtils;
import com.tortavo.utils.SystemUtills;
import com.tortavo.utils.ToastUtils;
import com.tortavo.webview.WebViewHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MainWebView extends FrameLayout {

    private static final String TAG = "MainWebView";


    /**
     * Null until setOnMainWebViewListener is called. MyWebViewClient and MyWebChromeClient keep
     * the value that was current when initListener ran, so replacing it later only affects the
     * calls made from this class.
     */
    private OnMainWebViewListener mOnMainWebViewListener;

    /**
     * inflate is given this view as its root and attaches to it, so this field holds this
     * FrameLayout itself, and the WebView and progress bar are looked up among its children.
     */
    private View inflatView;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private WebSettings webSettings;

    /**
     * Set only by setContext. The clipboard, support contact, openId storage and share bridge
     * methods all read it.
     */
    private Context mContext;
    /**
     * Page rules for the share and back buttons. While it is null, the share button is always
     * hidden and the back button follows the history alone.
     */
    private SysConfigs mSysConfigs;

    /**
     * 构造函数初始化
     */
    public MainWebView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 构造函数初始化
     */
    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 构造函数初始化
     */
    public MainWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 构造函数初始化，defStyleRes 未使用
     */
    public MainWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Callbacks through which page state reaches the host. This class calls them, and so do the
     * two clients created in initListener.
     */
    public interface OnMainWebViewListener {
        void OnIsShowBackBtn(boolean isShowBackBtn);
        void OnIsShowShareBtn(boolean isShowShareBtn);
        void onShowUploadButton(boolean isShow,String title);
        void OnSetTitleText(String title);
        void OnShowShareBtn(String title);
        void OnIsShowBackNew(int step);
        void OnShowTitleBarColor(String hex);
    }

    /**
     * @param onMainWebViewListener 监听
     */
    public void setOnMainWebViewListener(OnMainWebViewListener onMainWebViewListener) {
        this.mOnMainWebViewListener = onMainWebViewListener;
    }

    /**
     * 初始化view
     */
    private void initView(Context context) {
        inflatView = LayoutInflater.from(context).inflate(R.layout.layout_main_webview, this);
        initView();
    }


    /**
     * 初始化布局view
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initView() {
        mWebView = inflatView.findViewById(R.id.layout_main_webview);
        mProgressBar = inflatView.findViewById(R.id.webview_progressBar);

        //获取WebView设置对象
        webSettings = mWebView.getSettings();
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        //打开JS的window.open()
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置JS调用类
        mWebView.addJavascriptInterface(this, "nativeApp");

        //关闭WebView的页面缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        //关闭混合模式：HTTPS页面不加载HTTP资源
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //页面自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Runs after the other settings. getUA later reads the resulting user agent string from
        // webSettings, and every ShareHelper built here receives it.
        WebViewHelper.appendUserAgent(mWebView);
    }

    /**
     * 初始参数
     */
    public void initData(SysConfigs sysConfigs) {

        this.mSysConfigs = sysConfigs;
    }

    /**
     * 监听
     */
    public void initListener() {
        // Both clients capture mOnMainWebViewListener as it is at this moment, so call
        // setOnMainWebViewListener first.
        mWebView.setWebViewClient(new MyWebViewClient(this, mProgressBar,mOnMainWebViewListener));
        mWebView.setWebChromeClient(new MyWebChromeClient(mProgressBar,mOnMainWebViewListener));
    }

    /**
     * 加载url
     */
    public void loadUrl(String url) {
        // Empty URLs are ignored, and so are calls made before the WebView exists. The load is
        // posted to the WebView's thread, so loadUrl may be called from any thread, including a
        // bridge call.
        if (mWebView != null && !StringUtils.isEmpty(url)) {

            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        LogUtils.d(TAG, "http url:" + url);
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        // Both headers are sent only with this top-level request: a literal
                        // Referer value and the app channel under TJID.
                        extraHeaders.put("Referer", "no-referrer");
                        extraHeaders.put("TJID", MyApplication.getChannel(MyApplication.getInstance()));
                        mWebView.loadUrl(url, extraHeaders);
                    }
                }
            });
        }
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Does nothing while the WebView reports no current URL, for example before the first page
        // has loaded.
        if (!StringUtils.isEmpty(mWebView.getUrl())) {
            LogUtils.d(TAG, "refresh url：" + mWebView.getUrl());
            mWebView.reload();
        }
    }

    /**
     * 返回
     */
    public void goBack() {
        // The share button is hidden before going back so that it does not stay visible for the
        // earlier page. isShowShareBtn can show it again.
        if (mOnMainWebViewListener != null) {
            mOnMainWebViewListener.OnIsShowShareBtn(false);
        }
        mWebView.goBack();

    }

    /**
     * 判断是否可以返回
     */
    public boolean canGoBack() {

        if (mWebView != null) {
            return mWebView.canGoBack();
        }
        return false;
    }

    /**
     * 通知监听是否显示分享按钮
     */
    void isShowShareBtn(String value) {
        // Without configs the share button is always hidden. Otherwise checkSharePage decides from
        // the value it is given.
        if (mSysConfigs == null) {
            if (mOnMainWebViewListener != null) {
                mOnMainWebViewListener.OnIsShowShareBtn(false);
            }
        } else if (mOnMainWebViewListener != null) {
            mOnMainWebViewListener.OnIsShowShareBtn(mSysConfigs.checkSharePage(value));
        }
    }

    /**
     * 通知监听是否显示返回按钮
     */
    public void isCanGoBack() {
        if (mOnMainWebViewListener == null) {
            return;
        }
        if (mSysConfigs != null) {
            URL url;
            try {
                // The current URL is parsed before the history check. If it is malformed, the
                // method returns without notifying, and the back button keeps its last state.
                url = new URL(mWebView.getUrl());
                if (!canGoBack()) {
                    mOnMainWebViewListener.OnIsShowBackBtn(false);
                    return;
                }
                mOnMainWebViewListener.OnIsShowBackBtn(mSysConfigs.checkBackPath(url.getPath()));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }
        } else {
            // Without configs, back-button visibility simply follows canGoBack.
            mOnMainWebViewListener.OnIsShowBackBtn(canGoBack());
        }


    }

    /**
     * 获取当前页面的url链接
     * @return 当前页面的url链接
     */
    public String getCurrentUrl() {
        return mWebView.getUrl();
    }

    /**
     * 销毁webView
     */
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * 恢复webView
     */
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }
    }

    /**
     * 暂停webView
     */
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
    }

    /**
     * 获取UA
     */
    public String getUA() {
        // webSettings is set in initView, which every constructor calls, so the settings are
        // always there by the time this runs.
        return webSettings.getUserAgentString();
    }

    /**
     * Delegates to loadUrl, so an empty host URL is ignored and the load is posted to the
     * WebView's thread.
     */
    public void initHostUrl(String hostUrl) {
        loadUrl(hostUrl);
    }

    /**
     * 给webView设置context
     *
     * @param homeActivity context
     */
    public void setContext(HomeActivity homeActivity) {
        // Stored as the Context that the bridge methods use for the clipboard, support contact,
        // preferences and share helpers.
        this.mContext = homeActivity;
    }

    /**
     * 给webView设置DownloadListener监听事件
     *
     * @param downloadListener 下载监听事件
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        mWebView.setDownloadListener(downloadListener);
    }

    /**
     * 上传
     *
     * @param imagePath 作为 long 参数提交的内容
     */
    public void postUpload(String imagePath) {
        // Form-encodes the value under the key long and POSTs it to upload.php under
        // Constant.HOST_URL. For example, /a b.jpg becomes long=%2Fa+b.jpg. postUrl navigates the
        // WebView, so the server's response replaces the current page.
        if (mWebView != null) {
            try {
                String str = "long=" + URLEncoder.encode(imagePath, "UTF-8");
                mWebView.postUrl(String.format("%s/usrarticle/upload.php", Constant.HOST_URL), str.getBytes());//发送网络请求
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void setProgressBack(String hexStr) {
        // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB. It throws
        // IllegalArgumentException for any other string.
        mProgressBar.setBackgroundColor(Color.parseColor(hexStr));
    }

    /**
     * 请求WebView焦点
     */
    public void requestWebFocus() {
        mWebView.requestFocus();
    }


    //show share
    @JavascriptInterface
    public void showShare(String shareStr) {
        // Passes the page's string unchanged to OnShowShareBtn, on whichever thread the bridge
        // call arrives.
        mOnMainWebViewListener.OnShowShareBtn(shareStr);

    }

    //微信登录
    @JavascriptInterface
    public void wxLogin() {

        // The authorization request is sent only when the WeChat package is installed; otherwise
        // the user sees a toast. The request state is set to this app's package name, and
        // HomeActivity.wxLoginHandled is reset after sending.
        if (WebViewHelper.isAppInstalled("com.tencent.mm", MyApplication.getInstance())) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = MyApplication.getInstance().getPackageName();

            MyApplication.wxApi.sendReq(req);
            HomeActivity.wxLoginHandled = false;
        } else {
            Toast.makeText(MyApplication.getInstance(), "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    // 读取剪贴板
    @JavascriptInterface
    public String getClipboardValue() {
        // Reads the clipboard through mContext, so setContext must have run first.
        return SystemUtills.paste(mContext);
    }


    //联系客服
    @JavascriptInterface
    public void getKefu(String data) {

        // Expects exactly two parts separated by ||, so a||b calls toKefu(a, b). Any other count
        // is ignored, such as a||b||c or a string without a separator.
        String[] kefu = data.split("\\|\\|");
        if (kefu.length == 2) {
            KeFuUtils.build(mContext).toKefu(kefu[0], kefu[1]);
        }
    }

    /**
     * 保存openId
     */
    @JavascriptInterface
    public void saveOpenId(String openId) {
        // A null or empty openId is recorded as 0, both in the analytics sign-in and in the
        // wx_open_id preferences under WX_OPEN_ID. Once this has run, anyone reading that key
        // always finds a value.
        String openIdValue = "0";
        if (!StringUtils.isEmpty(openId)) {
            openIdValue = openId;
        }
        //umeng统计
        MobclickAgent.onProfileSignIn("WX", openIdValue);
        mContext.getSharedPreferences("wx_open_id", Context.MODE_PRIVATE).edit()
                .putString("WX_OPEN_ID", openIdValue).apply();
    }

    @JavascriptInterface
    public void shareToWXSession(final String data) {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The data format is url||title||description||imageUrl; extra parts are
                    // ignored. split drops trailing empty parts, so u||t||d|| has only three parts
                    // and shows the failure toast. This variant ends in shareToWechat.
                    String[] shareGroup = data.split("\\|\\|");
                    if (shareGroup.length >= 4) {
                        String url = shareGroup[0];
                        String title = shareGroup[1];
                        String description = shareGroup[2];
                        String imageUrl = shareGroup[3];
                        ShareHelper shareHelper = new ShareHelper.Builder()
                                .setContext(mContext)
                                .setUrl(url)
                                .setTitle(title)
                                .setDescription(description)
                                .setImageUrl(imageUrl)
                                .setUserAgent(getUA())
                                .build();
                        shareHelper.shareToWechat();
                    } else {
                        ToastUtils.showToast("啊哦,分享信息获取失败了");
                    }

                }
            });
        }
    }

    @JavascriptInterface
    public void shareToWXTimeline(final String data) {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Same format and checks as shareToWXSession. The only difference is that this
                    // one calls share() instead of shareToWechat().
                    String[] shareGroup = data.split("\\|\\|");
                    if (shareGroup.length >= 4) {
                        String url = shareGroup[0];
                        String title = shareGroup[1];
                        String description = shareGroup[2];
                        String imageUrl = shareGroup[3];
                        ShareHelper shareHelper = new ShareHelper.Builder()
                                .setContext(mContext)
                                .setUrl(url)
                                .setTitle(title)
                                .setDescription(description)
                                .setImageUrl(imageUrl)
                                .setUserAgent(getUA())
                                .build();
                        shareHelper.share();
                    } else {
                        ToastUtils.showToast("啊哦,分享信息获取失败了");
                    }

                }
            });
        }
    }

    @JavascriptInterface
    public void shareToMini(String data) {
        // Needs pageId||title||description||imageUrl||userId. With fewer than five parts nothing
        // happens and no message is shown. Unlike the link shares, this runs on the calling thread
        // without posting.
        String[] shareGroup = data.split("\\|\\|");
        if (shareGroup.length >= 5) {
            String pageId = shareGroup[0];
            String title = shareGroup[1];
            String description = shareGroup[2];
            String imageUrl = shareGroup[3];
            String userId = shareGroup[4];
            WxMiniProgramSharer wxMiniProgramSharer = new WxMiniProgramSharer.Builder()
                    .setPageId(pageId)
                    .setTitle(title)
                    .setDescription(description)
                    .setImageUrl(imageUrl)
                    .setUserId(userId)
                    .build(mContext);

            wxMiniProgramSharer.shareMiniProgram();
        }
    }

    /**
     * 切换为新版本并通知监听
     *
     * @param isShow 传给 OnIsShowBackNew 的值
     */
    @JavascriptInterface
    public void isShowBackNew(int isShow) {
        // Sets a static flag that TitleBarView.setBackImgVisibility checks on every call, so the
        // old back button stays hidden from then on.
        Constant.ISNEWVERSION = true;
        mOnMainWebViewListener.OnIsShowBackNew(isShow);
    }

    /**
     * @param url         分享链接
     * @param title       分享标题
     * @param description 分享描述
     * @param imageUrl    分享图片
     * @param type        为1时调用 share()，否则调用 shareToWechat()
     */
    @JavascriptInterface
    public void share(final String url, final String title, final String description
            , final String imageUrl, final int type) {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the helper is built and run on the WebView's thread. type 1 calls
                    // share(); any other value, such as 0 or 2, calls shareToWechat().
                    ShareHelper shareHelper = new ShareHelper.Builder()
                            .setContext(mContext)
                            .setUrl(url)
                            .setTitle(title)
                            .setDescription(description)
                            .setImageUrl(imageUrl)
                            .setShareAsImage(false)
                            .setUserAgent(getUA())
                            .build();
                    if (type == 1) {
                        shareHelper.share();
                    } else {
                        shareHelper.shareToWechat();
                    }
                }
            });
        }

    }

    /**
     * @param imageUrl 分享图片地址
     * @param type     为1时调用 share()，否则调用 shareToWechat()
     */
    @JavascriptInterface
    public void shareImg(final String imageUrl, final int type) {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Only the image URL is given. Link, title and description stay at the
                    // builder's defaults, and setShareAsImage(true) marks this as an image share.
                    ShareHelper shareHelper = new ShareHelper.Builder()
                            .setContext(mContext)
                            .setImageUrl(imageUrl)
                            .setShareAsImage(true)
                            .setUserAgent(getUA())
                            .build();
                    if (type == 1) {
                        shareHelper.share();
                    } else {
                        shareHelper.shareToWechat();
                    }
                }
            });
        }

    }

    /**
     * @param color 设置标题栏颜色
     *              #01af56
     */
    @JavascriptInterface
    public void setTitleBarColor(String color) {
        // The color string is passed unchanged on the calling thread, and the host decides how to
        // parse and apply it.
        mOnMainWebViewListener.OnShowTitleBarColor(color);
    }

}
