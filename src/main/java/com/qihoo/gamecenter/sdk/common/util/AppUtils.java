/*
 * Stateless; the result depends only on the context's package, so each app gets its own authority
 * prefix.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

public class AppUtils {
    /**
     * The start of the app's provider authorities: its package name.
     */
    public static String getAuthorityPrefix(Context context) {
        return context.getPackageName();
    }
}
