/*
 * Stand-in for the outside device-id SDK: an id computed from this device's build properties.
 */
package com.qihoo360.ld.sdk;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LDSdk {
    public static String getDeviceId() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MODEL + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
