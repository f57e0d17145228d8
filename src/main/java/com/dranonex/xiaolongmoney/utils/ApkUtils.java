/*
 * isAvailable answers from the PackageManager. Given a name, it looks the package up. Given a
 * file, it first reads the package name out of the archive, and an unreadable archive gives an
 * empty name and so false. install_ starts the system installer as a new task, so any Context can
 * call it.
 */
package com.dranonex.xiaolongmoney.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * APK helpers: installed checks, the package name inside an APK, and the system installer
 * (a FileProvider content Uri from API 24 on).
 */
public class ApkUtils {
    public static boolean isAvailable(Context context, String packageName) {
        if (packageName == null || packageName.equals("")) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAvailable(Context context, File apk) {
        return apk != null && isAvailable(context, getPackageName(context, apk.getAbsolutePath()));
    }

    public static String getPackageName(Context context, String apkAbsolutePath) {
        // getPackageArchiveInfo returns null for a file that is not a readable APK; the empty
        // string then makes isAvailable return false.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkAbsolutePath, 0);
        return info == null ? "" : info.packageName;
    }

    public static void install_(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws unless a FileProvider with this authority is registered for the
            // app and covers the file's folder. Plain file Uris cannot be handed to the installer
            // from API 24 on.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
