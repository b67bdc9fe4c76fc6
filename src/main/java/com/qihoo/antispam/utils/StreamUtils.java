/*
 * Closes anything Closeable, accepting null and discarding any exception that close throws.
 */
package com.qihoo.antispam.utils;

import java.io.Closeable;

public class StreamUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }
}
