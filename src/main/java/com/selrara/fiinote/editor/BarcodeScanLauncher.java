/*
 * Starts the ZXing barcode capture screen for a result once camera permission is held, with a
 * prompt string taken from resources.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.util.CommonUtils;
import com.google.zxing.client.android.CaptureActivity;
import com.gartabex.freenote.R;

final class BarcodeScanLauncher implements Runnable {
        final Activity activity;
        final int requestCode;
        BarcodeScanLauncher(Activity activity) {
            this.activity = activity;
            // Fixed request code, so the activity's onActivityResult must check for 56 to receive
            // the scan.
            this.requestCode = 56;
        }
        @Override
        public final void run()
        {
            // When permission is not granted the launch is skipped, and nothing here retries it.
            if (!CommonUtils.requestCameraPermission(activity)) return;
            Intent i = new Intent(activity, CaptureActivity.class);
            i.setAction("com.google.zxing.client.android.SCAN");
            i.putExtra("PROMPT_MESSAGE", activity.getString(R.string.prompt_barcode));
            try{
                // A failed launch is swallowed silently, so the user gets no feedback.
                activity.startActivityForResult(i, requestCode);
            }catch (Exception ignore) {
            }
        }
    }
