package com.evsavel.toolkit.lib.encrypt;

import android.content.Context;

public class AesHelper {
    /**
     * AES 加密
     * @return 密文（失败为空字符串）
     */
    public static String encrypt(Context context, String text) {
        try {
            return AesEncryptionUtil.encrypt(text, SeedAssetsReader.getSeed(context));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

    /**
     * AES 解密
     * @return text 明文（失败为空字符串）
     */
    public static String decrypt(Context context, String encryptedText) {
        try {
            return AesEncryptionUtil.decrypt(encryptedText, SeedAssetsReader.getSeed(context));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

    /**
     * AES 加密
     * @return 密文（失败为空字符串）
     */
    public static String encrypt(String text, String seed) {
        try {
            return AesEncryptionUtil.encrypt(text, seed);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

    /**
     * AES 解密
     * @return text 明文（失败为空字符串）
     */
    public static String decrypt(String encryptedText, String seed) {
        try {
            return AesEncryptionUtil.decrypt(encryptedText, seed);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }
}
