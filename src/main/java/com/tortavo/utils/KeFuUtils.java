/*
 * Singleton that opens a shop's customer-service page in whatever app handles ACTION_VIEW for the
 * built URL. build(context) replaces the static Context on every call, so toKefu uses whichever
 * context was passed last.
 */
package com.tortavo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tortavo.common.Constant;

public class KeFuUtils {
    private static Context mContext;



    private static volatile KeFuUtils keFuUtils;

    private KeFuUtils() {
    }

    private static KeFuUtils getInstance() {
        if (keFuUtils == null) {
            synchronized (UEncrypt.class) {
                if (keFuUtils == null) {
                    keFuUtils = new KeFuUtils();
                }
            }
        }
        return keFuUtils;
    }

    /**
     * 获取单例
     */
    public static KeFuUtils build(Context context) {
        mContext = context;
        return getInstance();
    }


    /**
     * 打开店铺的客服页面：网站地址上的 relativeUrl，店铺id作为 shop_id 参数
     */
    public void toKefu(String shopId, String relativeUrl) {
        // For example, relativeUrl "/chat" gives Constant.HOST_URL + "/chat?shop_id=" + shopId,
        // with the id encoded by appendQueryParameter.
        Uri uri = Uri.parse(Constant.HOST_URL + relativeUrl).buildUpon()
                .appendQueryParameter("shop_id", shopId).build();
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
