/*
 * Starts an image crop screen for a file, passing rotation, a custom integer, an optional source
 * URL and title, and sizing options; the caller gets the result under its request code. On API 10
 * and up the intent is built through the cropper library; otherwise it targets the app's own Crop
 * activity with plain extras.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;

import com.selrara.fiinote.crop.Crop;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

final class ImageCropLauncher implements Runnable {
        final File file;
        final int rotation;
        /**
         * When fitToWidth and cropLow are both set, the library path applies only the fit-to-width
         * sizing.
         */
        final boolean fitToWidth;
        final Activity activity;
        final boolean cropLow;
        final int customInt;
        final String url;
        final String urlTitle;
        final int requestCode;
        ImageCropLauncher(File file, int rotation, boolean fitToWidth, Activity activity, boolean cropLow, int customInt, String url, String urlTitle, int requestCode) {
            this.file = file;
            this.rotation = rotation;
            this.fitToWidth = fitToWidth;
            this.activity = activity;
            this.cropLow = cropLow;
            this.customInt = customInt;
            this.url = url;
            this.urlTitle = urlTitle;
            this.requestCode = requestCode;
        }
        @Override
        public final void run()
        {
            if (Build.VERSION.SDK_INT>=10)
            {
                com.theartofdev.edmodo.cropper.h cropper = CropImage.a(file.getAbsolutePath())
                        .a(rotation);
                if (fitToWidth)
                {
                    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    // Fit-to-width passes the screen width and Integer.MAX_VALUE as the two size
                    // values, e.g. 1080 and 2147483647 on a 1080-pixel-wide screen.
                    cropper.a(dm.widthPixels, Integer.MAX_VALUE, com.theartofdev.edmodo.cropper.y.c);
                }
                else if (cropLow)
                {
                    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    // Low-resolution cropping passes both screen dimensions instead, e.g. 1080 and
                    // 1920.
                    cropper.a(dm.widthPixels, dm.heightPixels, com.theartofdev.edmodo.cropper.y.c);
                }
                try {
                    Intent i = cropper.a(activity);
                    // Path, rotation and custom integer are added to the library's intent under
                    // the same keys the fallback path uses.
                    i.putExtra("CUSTOM_INT", customInt).putExtra("CROP_PATH", file.getAbsolutePath()).putExtra("CROP_ROTATION", rotation);
                    if (url!=null)
                    {
                        i.putExtra("CROP_URL", url);
                        if (urlTitle!=null) i.putExtra("CROP_URL_TITLE", urlTitle);
                    }
                    activity.startActivityForResult(i, requestCode);
                } catch (Exception ignore) {
                }
            }
            else
            {
                Intent i = new Intent(activity, Crop.class);
                i.putExtra("CROP_PATH", file.getAbsolutePath());
                i.putExtra("CROP_ROTATION", rotation);
                i.putExtra("CUSTOM_INT", customInt);
                i.putExtra("FIT2WIDTH", fitToWidth);
                // CROP_LOW is put only when true, while FIT2WIDTH is always sent.
                if (cropLow) i.putExtra("CROP_LOW", cropLow);
                if (url!=null)
                {
                    i.putExtra("CROP_URL", url);
                    if (urlTitle!=null) i.putExtra("CROP_URL_TITLE", urlTitle);
                }
                try{
                    // Launch errors are swallowed on both paths.
                    activity.startActivityForResult(i, requestCode);
                }catch (Exception ignore) {
                }
            }
        }
    }
