package com.calmerex.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key hashing for the stored Alipay key. The key itself stays hidden: by the owner's rule no
 * working decoder is written here, so decrypt always throws and PayDialog reports the Alipay
 * error instead of paying.
 */
public class CryptLib {

    public CryptLib() {
    }

    /**
     * SHA-256 of the text as lower-case hex, cut to the first length characters
     * (32 characters give a 32-byte, 256-bit key string).
     */
    public static String SHA256(String text, int length) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b & 0xff));
        }
        if (length > hex.length()) {
            return hex.toString();
        }
        return hex.substring(0, length);
    }

    /**
     * Not written on purpose (owner's rule: nothing hidden is decoded). Always throws.
     */
    public String decrypt(String encryptedText, String key, String iv) throws Exception {
        throw new UnsupportedOperationException("decrypt is not available");
    }
}
