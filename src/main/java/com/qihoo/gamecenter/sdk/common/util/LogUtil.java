/*
 * Passes a tag and a message straight to Android's debug log.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

public class LogUtil {
    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
