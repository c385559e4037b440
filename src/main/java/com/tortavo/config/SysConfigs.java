/*
 * Answers two page questions from fixed path lists: whether a URL's path is a share page, and
 * whether a path lies off the root pages.
 */
package com.tortavo.config;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * 页面配置：哪些页面显示分享按钮，哪些根页面不显示返回按钮
 */
public class SysConfigs {
    private List<String> sharePages;
    private List<String> rootPaths;

    /**
     * @param sharePages 显示分享按钮的页面路径
     * @param rootPaths  不显示返回按钮的根页面路径
     */
    public SysConfigs(String[] sharePages, String[] rootPaths) {
        this.sharePages = Arrays.asList(sharePages);
        this.rootPaths = Arrays.asList(rootPaths);
    }

    /**
     * url 是否是分享页面
     */
    public boolean checkSharePage(String url) {
        // Only the URL's path is compared, so host and query are ignored: a URL ending in
        // /article/detail.html?id=3 matches the entry /article/detail.html.
        return url != null && sharePages.contains(Uri.parse(url).getPath());
    }

    /**
     * 路径不是根页面时显示返回按钮
     */
    public boolean checkBackPath(String path) {
        // Takes a bare path, not a URL; a null path is not in the list unless the list holds null,
        // so it normally returns true.
        return !rootPaths.contains(path);
    }
}
