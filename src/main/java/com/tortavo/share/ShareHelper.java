/*
 * Shares a link or an image address by sending plain text to one installed app picked from the
 * server's share sources. Callers fill a ShareHelper through its Builder and then call
 * shareToWechat or share. Each of these refreshes the sources for its flag and asks
 * ShareSourceLoader for an installed app at its index. It then either toasts the source names or
 * launches an ACTION_SEND aimed at that package.
 */
package com.tortavo.share;

import android.content.Context;
import android.content.Intent;

import com.tortavo.utils.ToastUtils;

/**
 * 通过服务器下发的分享源应用分享链接或图片
 */
public class ShareHelper {
    private Context context;
    private String url;
    private String title;
    private String description;
    private String imageUrl;
    private String userAgent;
    private boolean shareAsImage;

    private ShareHelper() {
    }

    public static class Builder {
        /**
         * The Builder changes this one instance, and build() returns that same object, so setter
         * calls made after build still change it.
         */
        private ShareHelper shareHelper = new ShareHelper();

        public Builder setContext(Context context) {
            shareHelper.context = context;
            return this;
        }

        public Builder setUrl(String url) {
            shareHelper.url = url;
            return this;
        }

        public Builder setTitle(String title) {
            shareHelper.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            shareHelper.description = description;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            shareHelper.imageUrl = imageUrl;
            return this;
        }

        /**
         * @param userAgent 刷新分享源时作为ua参数上传
         */
        public Builder setUserAgent(String userAgent) {
            shareHelper.userAgent = userAgent;
            return this;
        }

        public Builder setShareAsImage(boolean shareAsImage) {
            shareHelper.shareAsImage = shareAsImage;
            return this;
        }

        public ShareHelper build() {
            return shareHelper;
        }
    }

    /**
     * 分享给好友（分享序号0，分享源907）
     */
    public void shareToWechat() {
        shareTo(0, 907);
    }

    /**
     * 分享到朋友圈（分享序号1，分享源905）
     */
    public void share() {
        shareTo(1, 905);
    }

    private void shareTo(int shareIndex, int shareFlag) {
        ShareSourceLoader.refreshShares(context, shareFlag, userAgent);
        String[] app = ShareSourceLoader.pickInstalledApp(context, shareIndex);
        // Null means no listed source is installed; the toast names them, and nothing is launched.
        if (app == null) {
            ToastUtils.showToast("请先安装" + ShareSourceLoader.getShareNames(shareIndex) + "中的一个");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // app[0] is used as the package name, which limits the send to that app.
        intent.setPackage(app[0]);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareAsImage ? imageUrl : title + "\n" + description + "\n" + url);
        // NEW_TASK lets the send start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
