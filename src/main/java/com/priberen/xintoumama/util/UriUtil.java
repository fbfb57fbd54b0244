/*
 * Returns a Uri for a file: on Android N and later, a content Uri from FileProvider under the
 * app's fixed authority, and on older versions a plain file Uri.
 */
package com.priberen.xintoumama.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UriUtil {
    public static Uri getUri(Context context, File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(context, "com.priberen.xintoumama.fileProvider", file)
                : Uri.fromFile(file);
    }
}
