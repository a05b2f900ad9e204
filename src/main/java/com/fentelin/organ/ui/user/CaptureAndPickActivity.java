/*
 * Lets the user take a photo or pick an image from a gallery app. The result is copied into
 * FileUtil.getUploadFile(), and that file's Uri is returned with RESULT_OK. Both buttons go
 * through startForImage, which launches a system intent for a result. onActivityResult then uses
 * saveBitmap for the camera and saveUri for a picked content Uri. A failed save keeps the screen
 * open with a toast so the user can try again.
 */
package com.fentelin.organ.ui.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.FileUtil;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选一张图片，存到 FileUtil.getUploadFile()，以 RESULT_OK 返回，data 为该文件的 Uri。
 * 附加参数 "capturepick" 为 1 时选的是封面。
 */
public class CaptureAndPickActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Intent key; the value 1 changes only the title, to the cover wording.
     */
    public static final String EXTRA_CAPTURE_PICK = "capturepick";
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PICK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_and_pick);
        findViewById(R.id.capture_pick_camera).setOnClickListener(this);
        findViewById(R.id.capture_pick_album).setOnClickListener(this);
    }

    @Override
    protected int getTitleResId() {
        return getIntent().getIntExtra(EXTRA_CAPTURE_PICK, 0) == 1 ? R.string.capture_pick_cover_title
                : R.string.capture_pick_title;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.capture_pick_camera) {
            // No output Uri is given, so the camera returns only a small bitmap in the "data"
            // extra, which saveBitmap writes out.
            startForImage(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } else if (v.getId() == R.id.capture_pick_album) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startForImage(intent, REQUEST_PICK);
        }
    }

    private void startForImage(Intent intent, int requestCode) {
        try {
            // A device with no app for the intent throws ActivityNotFoundException, which is shown
            // as a toast.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            XLTToast.makeText(this, R.string.capture_pick_no_app).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, and the screen stays open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        File file = FileUtil.getUploadFile();
        boolean saved = false;
        // A request code that matches neither branch, or a result missing its payload, leaves
        // saved false and shows the failure toast.
        if (requestCode == REQUEST_CAPTURE && data.getExtras() != null) {
            saved = saveBitmap((Bitmap) data.getExtras().get("data"), file);
        } else if (requestCode == REQUEST_PICK && data.getData() != null) {
            saved = saveUri(data.getData(), file);
        }
        if (saved) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } else {
            XLTToast.makeText(this, R.string.capture_pick_fail).show();
        }
    }

    private boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates the file first, so each save replaces whatever an earlier
            // save wrote.
            out = new FileOutputStream(file);
            // Written as JPEG at quality 90. compress returns false when encoding fails, and that
            // counts as a failed save.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            AppLogger.d(e.toString());
            return false;
        } finally {
            close(out);
        }
    }

    private boolean saveUri(Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            AppLogger.d(e.toString());
            return false;
        } catch (SecurityException e) {
            AppLogger.d(e.toString());
            return false;
        } finally {
            // Both streams are closed on every path, including the early return when the resolver
            // gives no stream.
            close(in);
            close(out);
        }
    }

    /**
     * Close errors are only logged, so they never change a result that has already been returned.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                AppLogger.d(e.toString());
            }
        }
    }
}
