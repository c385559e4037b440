/*
 * Bitmap helpers that fall back to the bundled drawable R.drawable.umeng_socialize_fav when the
 * source is missing or an operation fails: PNG encoding to bytes, scaling to a fixed size and
 * loading from a URL.
 */
package com.tortavo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.laibiji.df.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitMapUtils {
    /**
     * 将bitmap转换成字节数组，转换失败时使用默认图片
     */
    public static byte[] bmpToByteArray(Context context, Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] b = null;
        try {
            // PNG is lossless, so the quality 100 is ignored; recycling waits until after compress
            // so the pixels are still valid while encoding.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle) {
                bitmap.recycle();
            }
            b = output.toByteArray();
        } catch (Exception e) {
            // Any exception, including one from a null bitmap, lands here, and the fallback
            // drawable is encoded instead.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.umeng_socialize_fav);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle) {
                bitmap.recycle();
            }
            b = output.toByteArray();
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }


    /**
     * 获取一个根据规定大小缩放的bitmap
     */
    public static Bitmap createScaleBitmap(Context context, Bitmap bm, int newWidth, int newHeight) {
        Bitmap scaled;
        if (bm != null) {
            // 得到新的图片
            scaled = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
            // 尺寸不变时返回的是原图，不能回收
            if (scaled != bm) {
                // The input is recycled once a new bitmap exists, so callers must not use bm
                // afterwards.
                bm.recycle();
            }
        } else {
            scaled = BitmapFactory.decodeResource(context.getResources(), R.drawable.umeng_socialize_fav);
        }
        return scaled;
    }


    /**
     * Opens the URL on the calling thread, so it can't run on the main thread; an exception yields
     * the fallback drawable, while data decodeStream can't read yields null.
     */
    public static Bitmap urlToBitmap(Context context, String networkUrl) {
        Bitmap bitmap;
        try {
            URL url = new URL(networkUrl);
            try (InputStream in = url.openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.umeng_socialize_fav);
        }
        return bitmap;
    }
}
