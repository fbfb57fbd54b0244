/*
 * Checks external storage state and builds files inside AppController.appDir, creating that
 * directory first when needed.
 */
package com.priberen.xintoumama.util;

import android.content.Context;
import android.os.Environment;

import com.priberen.xintoumama.AppController;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 外部存储(SD卡)是否已挂载可读写
     */
    public static boolean isExternalStorageMounted(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 应用目录下的文件(拍照、裁剪的输出)，目录不存在时先创建
     */
    public static File getFile(String fileName) {
        File dir = AppController.appDir;
        if (!dir.exists()) {
            // mkdirs also creates missing parents. The returned File itself is not created.
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }
}
