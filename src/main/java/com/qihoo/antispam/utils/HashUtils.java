/*
 * Turns a string or a byte array into its SHA-256 digest, written as 64 lower-case hex characters.
 */
package com.qihoo.antispam.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /**
     * SHA-256 of the UTF-8 bytes, as lower-case hex.
     */
    public static String hash(String value) {
        return hash(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                // %02x keeps leading zeros and reads each signed byte as unsigned, so byte -1
                // becomes "ff" and 10 becomes "0a"; 32 digest bytes give 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
