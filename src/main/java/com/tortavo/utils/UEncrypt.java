/*
 * Decrypts Base64 AES payloads from the server with the key held in Constant, through one lazily
 * created shared instance.
 */
package com.tortavo.utils;

import android.content.Context;
import android.util.Base64;

import com.tortavo.common.Constant;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UEncrypt {
    /**
     * volatile lets the double-checked creation in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile UEncrypt uEncrypt;

    private UEncrypt() {
    }

    public static UEncrypt getInstance() {
        if (uEncrypt == null) {
            synchronized (UEncrypt.class) {
                if (uEncrypt == null) {
                    uEncrypt = new UEncrypt();
                }
            }
        }
        return uEncrypt;
    }

    /**
     * Returns the same single instance whatever context is passed.
     */
    public UEncrypt build(Context context) {
        return getInstance();
    }

    /**
     * 解密服务器返回的Base64密文（AES/ECB/PKCS5Padding），解密失败时返回""
     */
    public String decryptAES(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Constant.AES_KEY.getBytes("UTF-8"), "AES"));
            // The steps are Base64 decode, AES decrypt with PKCS5 padding removed, then read as
            // UTF-8. Bad Base64, a wrong key or bad padding all reach the catch, which logs and
            // returns an empty string. So an empty result covers both a failure and empty
            // plaintext.
            return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            LogUtils.e("UEncrypt", "decryptAES failed", e);
            return "";
        }
    }
}
