/*
 * Static readers of device identifiers and build fields. Nothing is cached, so each call asks the
 * system again.
 */
package com.qihoo.antispam.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        // Settings.Secure.getString returns null when the setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The MEID; null where the app may not read it.
     */
    public static String getSecondaryId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getMeid needs phone-state permission and throws SecurityException without it. That
            // case, a null service and any other error all give null.
            return tm.getMeid();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
