package com.tortavo.utils;

import android.content.Context;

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


    public void toKefu(String shopId, String relativeUrl) {
    }
}
