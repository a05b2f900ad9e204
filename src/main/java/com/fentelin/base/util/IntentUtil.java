/*
 * Builds a new JPEG file path in the app's pictures directory, named uniquely by timestamp.
 */
package com.fentelin.base.util;

import android.os.Environment;

import com.fentelin.base.XltApplication;

import java.io.File;

public class IntentUtil {

    // 保存图片的目标文件
    public static File getOutputImageFile() {
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        File dir = XltApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = XltApplication.getContext().getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
