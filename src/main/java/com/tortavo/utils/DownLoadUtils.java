/*
 * Singleton that downloads a file with xUtils and, when it is an APK, hands it to
 * AppUtils.installApp. Callers chain build(), setmContext(...) and setUrl(...), then
 * requestWriterPermission() starts the download. The context and URL stay in the singleton between
 * downloads. The download callback drives a horizontal ProgressDialog that onStarted creates,
 * onLoading updates and the success, error and cancel paths dismiss.
 */
package com.tortavo.utils;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownLoadUtils {
    /**
     * Must be a Context that can show a dialog, since the ProgressDialog is built on it.
     */
    private Context mContext;
    private final int PERMISSIONS_WRITER_REQUEST_CODE = 111;
    private final int PERMISSIONS_INSTALL_REQUEST_CODE = 112;
    private String tempDownLoadUrl;
    private File tempDownLoadFile;
    private ProgressDialog progressDialog;

    private static volatile DownLoadUtils downLoadUtils;

    private DownLoadUtils() {
    }

    /**
     * Double-checked locking on the volatile field creates one shared instance, with
     * UEncrypt.class as the lock.
     */
    private static DownLoadUtils getInstance() {
        if (downLoadUtils == null) {
            synchronized (UEncrypt.class) {
                if (downLoadUtils == null) {
                    downLoadUtils = new DownLoadUtils();
                }
            }
        }
        return downLoadUtils;
    }

    /**
     * 获取单例
     */
    public static DownLoadUtils build() {
        return getInstance();
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Setters return the shared instance so calls can be chained.
     */
    public DownLoadUtils setmContext(Context mContext) {
        this.mContext = mContext;
        return getInstance();
    }

    public DownLoadUtils setUrl(String url) {
        this.tempDownLoadUrl = url;
        return getInstance();
    }

    /**
     * 开始下载，下载地址为空时提示错误
     */
    public boolean requestWriterPermission() {
        // No permission is checked here: a non-empty URL starts the download and returns true, and
        // an empty one shows a toast and returns false.
        if (!StringUtils.isEmpty(tempDownLoadUrl)) {
            downloadApk();
            return true;
        } else {
            ToastUtils.showToast("下载出现错误");
            return false;
        }
    }


    /**
     * 下载app
     */
    private void downloadApk() {
        RequestParams params = new RequestParams(tempDownLoadUrl);
        String[] split = tempDownLoadUrl.split("/");
        // Saves to the external files dir, then a folder named by the current millis, then the
        // last URL segment, e.g. "/app.apk" ends as ".../<millis>/app.apk". The timestamp folder
        // keeps repeated downloads apart, and auto-rename is off so the name stays as given.
        params.setSaveFilePath(mContext.getExternalFilesDir("") + File.separator + System.currentTimeMillis() + File.separator + split[split.length - 1]);
        params.setAutoRename(false);
        Callback.CommonCallback<File> callback = new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                progressDialog.dismiss();
                // Only results whose path ends in ".apk" go on to installation; other files are
                // left where they were saved.
                if (result.getAbsolutePath().endsWith(".apk")) {
                    requestInstallApkPermission(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast("下载失败,请检查网络");
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastUtils.showToast("取消下载");
                progressDialog.dismiss();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                showProgressDialogHorizontal();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Turns bytes into a percentage: 5,000 of 20,000 gives 25 on the 0 to 100 bar; the
                // multiply is done in long before dividing, so large sizes don't overflow.
                progressDialog.setProgress((int) (current * 100 / total));
            }
        };

        x.http().get(params, callback);
    }

    private void requestInstallApkPermission(File result) {
        tempDownLoadFile = result;
        if (tempDownLoadFile != null)
            installApk(tempDownLoadFile);
    }

    /**
     * 安装新的apk(安装的软件包全路径)
     */
    private void installApk(File tempDownLoadFile) {
        // The File overload returns without action if the file has gone.
        AppUtils.installApp(mContext, tempDownLoadFile);
    }

    /**
     * 显示进度条
     */
    private void showProgressDialogHorizontal() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("下载进度");
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        // Not cancelable, so the user can't dismiss it while the download runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
