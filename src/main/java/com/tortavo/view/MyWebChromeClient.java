/*
 * Handles page JavaScript dialogs, load progress and page titles for the WebView built in
 * MainWebView. alert, confirm and prompt are each shown as a non-cancelable AlertDialog, and each
 * handler returns true so the WebView does not show its own dialog. confirm and prompt resolve the
 * page's result only from their buttons, while alert confirms as soon as its dialog is shown.
 * Progress drives the progress bar passed in, and titles go to the listener given at construction.
 */
package com.tortavo.view;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.laibiji.df.R;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tortavo.utils.LogUtils;
import com.tortavo.utils.StringUtils;

/**
 * @description WebChromeClient主要辅助WebView处理Javascript的对话框、网站图标、网站标题、加载进度等；
 */
public class MyWebChromeClient extends WebChromeClient {

    /**
     * Uses the library base class name as the log tag, so these log lines appear under
     * WebChromeClient.
     */
    private static final String LOG_TAG = WebChromeClient.class.getName();
    private ProgressBar mProgressBar;
    /**
     * May be null; onReceivedTitle checks for that before each call.
     */
    private MainWebView.OnMainWebViewListener mainWebViewListener;

    public MyWebChromeClient(ProgressBar progressBar, MainWebView.OnMainWebViewListener onMainWebViewListener) {
        mProgressBar = progressBar;
        this.mainWebViewListener = onMainWebViewListener;
    }

    /**
     * 处理Alert事件
     *
     * @param view    {@link WebView}
     * @param url     {@link WebView} url
     * @param message alert内容
     * @param result  alert处理
     * @return 是否处理成功
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.alert_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        // This key listener only logs and returns false, so keys keep their default handling.
        // setCancelable(false) still keeps Back from dismissing the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                LogUtils.v(LOG_TAG, "keyCode==" + keyCode + "event=" + event);
                return false;
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        // Confirmed right after the dialog is shown, so page script continues without waiting. The
        // OK button only closes the dialog.
        result.confirm();
        return true;
    }

    /**
     * 确认
     *
     * @param view    {@link WebView}
     * @param url     {@link WebView} url
     * @param message 确认内容
     * @param result  确认处理
     * @return 是否成功
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                view.getContext());
        builder.setTitle(R.string.confirm_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        result.confirm();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        result.cancel();
                    }
                });
        // Any cancel of the dialog makes the page's confirm() return false.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                result.cancel();
            }
        });
        // Returning true consumes every key, including Back. The dialog therefore closes only
        // through OK or Cancel, and each of those resolves the JsResult.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return true;
            }
        });
        builder.setCancelable(false);
        builder.create().show();

        return true;
    }

    /**
     * 弹出带输入框的对话框处理prompt
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        // The title is fixed here; only the message and the default text come from the page.
        builder.setTitle("修改备注");
        builder.setMessage(message);
        final EditText editText = new EditText(view.getContext());
        editText.setSingleLine();
        editText.setText(defaultValue);
        builder.setView(editText);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK returns the edited text, which may be empty, as the prompt's value. Cancel
                // makes prompt() return null in the page.
                result.confirm(editText.getText().toString());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return true;
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        return true;
    }


    /**
     * @param view        {@link WebView}
     * @param newProgress 新的页面加载进度
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // newProgress runs from 0 to 100, which matches the ProgressBar's default maximum of 100.
        // The bar is not hidden when loading finishes.
        mProgressBar.setProgress(newProgress);
        LogUtils.d(LOG_TAG, "newProgress" + newProgress + " url=" + view.getUrl());
    }

    /**
     * @param view
     * @param title 页面标题
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mainWebViewListener != null) {
            // A null or empty title, or one equal to the current URL, is sent as an empty string,
            // so the bar never shows the raw URL as the title.
            if (StringUtils.isEmpty(title) || StringUtils.isEquals(title, view.getUrl())) {
                mainWebViewListener.OnSetTitleText("");
            } else {
                mainWebViewListener.OnSetTitleText(title);
            }
        }
    }

}
