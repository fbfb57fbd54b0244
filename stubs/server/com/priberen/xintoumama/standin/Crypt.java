/*
 * Stands in for the app's backend (see BackendServer): reads the passwords the app sends,
 * encrypted as its util/CryptLib makes them: AES/CBC/PKCS5Padding, key = the UTF-8 bytes of
 * SHA256(ApiConfig.secretKey, 32) (the first 32 lower-case hex characters of the SHA-256 of the
 * secret), iv = the UTF-8 bytes of the iv sent beside, ciphertext in Base64.
 */
package com.priberen.xintoumama.standin;

import com.priberen.xintoumama.config.ApiConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypt {

    private Crypt() {
    }

    /** The first length lower-case hex characters of the SHA-256 of the text. */
    static String sha256(String text, int length) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(0, Math.min(length, hex.length()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain password, or an HTTP 400 when it cannot be read. */
    static String decrypt(String base64, String iv) {
        if (base64 == null || base64.length() == 0 || iv == null) {
            throw BackendServer.error(400, "密码不能为空");
        }
        try {
            byte[] key = sha256(ApiConfig.secretKey, 32).getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw BackendServer.error(400, "密码解密失败");
        }
    }
}
