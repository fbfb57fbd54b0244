/*
 * Encrypts text with AES in CBC mode and builds its inputs: a hex SHA-256 digest cut to a length
 * and a random IV of letters and digits. Key and IV are taken as UTF-8 bytes. So SHA256(text, 32)
 * gives a 32-byte AES-256 key, and generateRandomIV(16) gives the 16-byte IV CBC needs.
 */
package com.priberen.xintoumama.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码加密：AES/CBC/PKCS5Padding，密钥和iv取UTF-8字节，结果Base64
 */
public class CryptLib {
    private static final String IV_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * One Cipher per instance, initialised again on each encrypt. Cipher objects are not
     * thread-safe, so one instance should not be used from two threads at once.
     */
    private Cipher cipher;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    /**
     * 加密
     *
     * @param plainText 明文
     * @param key       密钥(32个字符即AES-256)
     * @param iv        16个字符的iv
     * @return Base64密文(不换行)
     */
    public String encrypt(String plainText, String key, String iv) throws UnsupportedEncodingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        // A key of other than 16, 24 or 32 bytes throws InvalidKeyException; an IV of other than
        // 16 bytes throws InvalidAlgorithmParameterException.
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * SHA-256摘要的小写十六进制，取前length个字符
     */
    public static String SHA256(String text, int length) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff stops negative bytes being sign-extended, so each byte gives
            // exactly two hex digits; 32 bytes give 64 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return length < hex.length() ? hex.substring(0, length) : hex.toString();
    }

    /**
     * 随机iv：length个字母或数字
     */
    public static String generateRandomIV(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < length; i++) {
            iv.append(IV_CHARS.charAt(random.nextInt(IV_CHARS.length())));
        }
        return iv.toString();
    }
}
