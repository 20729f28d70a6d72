/*
 * Asks the system camera app to take a photo into a fixed temporary JPEG on external storage, with
 * the result returned under the caller's request code.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class CameraCaptureLauncher implements Runnable {
        final Activity activity;
        final int requestCode;
        CameraCaptureLauncher(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }
        @Override
        public final void run()
        {
            // Camera and storage permission must both be held; otherwise it returns without
            // launching.
            if (!CommonUtils.requestCameraAndStoragePermission(activity)) return;

            try {
                Intent i1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Each capture uses the same file name, so every photo targets the same path as
                // the one before.
                File file = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg");
                i1.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtils.getFileUri(activity, file));
                activity.startActivityForResult(i1, requestCode);
            } catch (Exception ignore) {
                // Any failure here shows an error toast instead of launching.
                Toast.makeText(activity, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
            }
        }
    }
