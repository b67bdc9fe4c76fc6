/*
 * Small helpers that read the app's identity from its package and store its version in the holmes
 * shared preferences.
 */
package com.qihoo.antispam.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * SHA-256 of the package's first signing certificate, as hex; empty when it has none.
     */
    public static String getSignature(Context context) throws PackageManager.NameNotFoundException {
        // The app looks up its own package name; a lookup failure is passed on to the caller as
        // NameNotFoundException.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        return HashUtils.hash(info.signatures[0].toByteArray());
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static void setAppVersion(Context context, String version) {
        // apply updates the in-memory preferences at once but writes the file in the background,
        // so a crash right after may lose the value.
        context.getSharedPreferences("holmes", Context.MODE_PRIVATE).edit().putString("appVersion", version).apply();
    }
}
