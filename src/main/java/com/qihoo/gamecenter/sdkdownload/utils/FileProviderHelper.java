/*
 * Builds a Uri for a local file that can be passed to other apps in an Intent. On API 24 and up
 * the Uri comes from a FileProvider. It is first found by reflection under the support-library
 * class name, then the AndroidX one, with an authority taken from AppUtils.getAuthorityPrefix. If
 * that gives null, the compiled-in support FileProvider is used with the package name plus
 * ".fileProvider". Below API 24 a plain file Uri is used. setIntentDataAndType puts the Uri on an
 * Intent and adds grant flags.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.qihoo.gamecenter.sdk.common.util.AppUtils;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;

import java.io.File;
import java.lang.reflect.Method;

public class FileProviderHelper {

    /**
     * On API 24 and up the result can be null, since getUriForFileApi24 catches every exception
     * and both provider lookups may fail.
     */
    public static Uri getUriForFile(Context context, File file) {
        LogUtil.print("FileProvider7", "getUriForFile start file:" + file);
        Uri fileUri2 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri2 = getUriForFileApi24(context, file);
            LogUtil.print("FileProvider7", "getUriForFile fileUri2:" + fileUri2);
        } else {
            fileUri2 = Uri.fromFile(file);
            LogUtil.print("FileProvider7", "getUriForFile fileUri2:" + fileUri2);
        }
        return fileUri2;
    }

    private static Uri getUriForFileApi24(Context context, File file) {
        LogUtil.print("FileProvider7", "getUriForFile24 start file:" + file);
        Uri uri = null;
        try {
            uri = getFileProviderUri(context, file);
            // The two authorities differ in prefix source and case (".fileProvider" against
            // ".FileProvider"), and FileProvider resolves only an authority declared in the
            // manifest.
            if (uri == null) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            }
        } catch (Exception e) {
            LogUtil.print("FileProvider7", "getUriForFile24 e:" + e);
        }
        return uri;
    }


    // Resolves FileProvider by reflection so both the support library and AndroidX work.
    public static Uri getFileProviderUri(Context context, File file) {
        ClassLoader cl = context.getClassLoader();
        Class<?> fileProvider = null;
        try {
            // loadClass throws rather than returning null when the class is absent; the exception
            // is ignored so the AndroidX name is tried next.
            fileProvider = cl.loadClass("android.support.v4.content.FileProvider");
        } catch (Exception e) {
        }

        try {
            if (fileProvider == null) {
                fileProvider = cl.loadClass("androidx.core.content.FileProvider");
            }
            if (fileProvider == null)
                return null;

            Method getUriForFile = fileProvider.getMethod("getUriForFile", Context.class, String.class, File.class);
            getUriForFile.setAccessible(true);

            // getUriForFile is static, so null is the receiver; any exception, including one from
            // FileProvider wrapped by reflection, lands in the catch and null is returned.
            return (Uri) getUriForFile.invoke(null, context, AppUtils.getAuthorityPrefix(context) + ".FileProvider", file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public static boolean setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        LogUtil.print("FileProvider7", "setIntentDataAndType start");
        try {
            // getUriForFile repeats this version check, so this branch always takes the
            // FileProvider path; the grant flags let the receiver open a content Uri without file
            // access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setDataAndType(getUriForFile(context, file), type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (writeAble) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                LogUtil.print("FileProvider7", "setIntentDataAndType >=24");
            } else {
                // No grant flags are added on older releases, so writeAble has no effect here.
                intent.setDataAndType(Uri.fromFile(file), type);
                LogUtil.print("FileProvider7", "setIntentDataAndType <24");
            }
            // true only means the Intent was filled; the Uri set on it may still be null when both
            // provider lookups failed.
            return true;
        } catch (Exception e) {
            LogUtil.print("FileProvider7", "setIntentDataAndType e:" + e);
            return false;
        }
    }
}
