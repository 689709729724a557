package com.evsavel.toolkit.lib.encrypt;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes加解密的工具类
 *
 */
public class AesEncryptionUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 从字符串生成SecretKey
     */
    private static SecretKeySpec createKey(String seed) {
        if (seed == null) {
            seed = "";
        }

        StringBuffer sb = new StringBuffer(16);

        sb.append(seed);

        // 补全长度不足16的情况
        while (sb.length() < 16) {
            sb.append("0");
        }

        // 长度不能大于16
        if (sb.length() > 16) {
            sb.setLength(16);
        }
        byte[] arrBTmp = null;
        try {
            arrBTmp = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new SecretKeySpec(arrBTmp, "AES");
    }

    /**
     * 从字符串生成IvParameterSpec 偏移量默认为iv拼接"0"，长度16位;
     */
    private static IvParameterSpec createIv(String iv) {
        if (iv == null) {
            iv = "";
        }
        StringBuffer sb = new StringBuffer(16);
        sb.append(iv);
        while (sb.length() < 16) {
            sb.append("0");
        }
        if (sb.length() > 16) {
            sb.setLength(16);
        }

        byte[] arrBTmp = null;
        try {
            arrBTmp = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new IvParameterSpec(arrBTmp);
    }

    private static byte[] encryptBytes(byte[] content, String seed, String iv) {
        try {
            SecretKeySpec skeySpec = createKey(seed);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, createIv(iv));
            byte[] encrypted = cipher.doFinal(content);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 加密
     * @param cleartextStr 要加密的内容
     * @return 加密后的内容
     */
    public static String encrypt(String cleartextStr, String iv) {
        byte[] encryption = null;
        try {
            encryption = cleartextStr.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String seed = EncryptConfig.getSeed();
        encryption = encryptBytes(encryption, seed, iv);
        return toHex(encryption);
    }

    private static byte[] decryptBytes(byte[] encryption, String iv) {
        try {
            SecretKeySpec skeySpec = createKey(EncryptConfig.getSeed());
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, createIv(iv));
            byte[] decrypted = cipher.doFinal(encryption);

            return decrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密
     * @param encryptedText 要解密的内容
     * @return 解密后的内容
     */
    public static String decrypt(String encryptedText, String iv) {
        byte[] encryption = null;
        try {
            encryption = hexToBytes(encryptedText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] decryption = decryptBytes(encryption, iv);
        if (decryption == null) {
            return null;
        }

        String decryptedTxt = null;
        try {
            decryptedTxt = new String(decryption, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decryptedTxt;
    }

    /**
     * 字节数组转换成16进制字符串
     */
    private static String toHex(byte[] byteArray) {
        StringBuffer result = new StringBuffer(2 * byteArray.length);
        for (int i = 0; i < byteArray.length; i++) {
            String hex = Integer.toHexString(byteArray[i] & 0xFF);
            if (hex.length() == 1) {
                result.append("0");
            }
            result.append(hex);
        }

        return result.toString().toUpperCase();
    }

    /**
     * 把十六进制字符串转换成字节数组
     */
    private static byte[] hexToBytes(String str) {
        if (str == null || str.length() < 2) {
            return new byte[0];
        } else {
            str = str.toLowerCase();
            int l = str.length() / 2;
            byte[] result = new byte[l];
            for (int i = 0; i < l; ++i) {
                String tmp = str.substring(2 * i, 2 * i + 2);
                result[i] = (byte) (Integer.parseInt(tmp, 16) & 0xFF);
            }
            return result;
        }
    }
}
