/*
 * Reads the installed app's version name from the package manager.
 */
package com.priberen.xintoumama.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtil {

    /**
     * 当前版本名(versionName)，取不到时为""
     */
    public static String getVerName(Context context) {
        try {
            // Flag 0 asks for no extra package data; only versionName is used.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
