/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.zalvarex.myapplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /**
     * 字符串的MD5值,小写十六进制
     */
    public static String getMD5(String str) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x pads each byte to two digits and prints negative bytes unsigned, so 5 gives 05
            // and -1 gives ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
