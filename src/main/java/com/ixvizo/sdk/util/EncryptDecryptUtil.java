/*
 * MD5 of a string's UTF-8 bytes, written as lowercase hex.
 */
package com.ixvizo.sdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口签名用的 md5
 */
public class EncryptDecryptUtil {

    /**
     * 32位小写十六进制 md5
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero, so each of the 16 digest bytes gives exactly two
                // characters, 32 in all. Null text throws earlier, at getBytes.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on standard Java platforms; if it is missing, the
            // failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
