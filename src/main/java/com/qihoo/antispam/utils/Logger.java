/*
 * Writes debug-level log lines tagged with the caller's simple class name.
 */
package com.qihoo.antispam.utils;

import android.util.Log;

public class Logger {
    /**
     * Logs the formatted message under the caller's class name, or "Holmes" without a caller.
     */
    public static void log(Object caller, String format, Object... args) {
        String tag = caller == null ? "Holmes" : caller.getClass().getSimpleName();
        // The format always goes through String.format, even with no args, so a literal percent
        // sign must be written as %%.
        Log.d(tag, String.format(format, args));
    }
}
