/*
 * Gives a fixed cache path for the image waiting to be uploaded and copies files byte for byte.
 */
package com.fentelin.base.util;

import com.fentelin.base.XltApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    // 裁剪后待上传的图片
    public static File getUploadFile() {
        return new File(XltApplication.getContext().getCacheDir(), "upload.jpg");
    }

    /**
     * Returns true only after every byte has been written. Any IOException, including a missing
     * source, is logged and gives false, and the target may be left partly written.
     */
    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            // For a file stream, read returns at least one byte until the end, where it returns
            // -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            AppLogger.d(e.toString());
            return false;
        } finally {
            // Closing runs on both the success path and the failure path.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                AppLogger.d(e.toString());
            }
        }
    }
}
