/*
 * Hands a PDF path to an external app by a custom action with request code 3, along with an empty
 * output folder under the temp path. On API 19 and up, an incompatible plugin leads to
 * PdfExportDialog instead.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.PdfExportDialog;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class PdfConverter implements Runnable {
        final Activity activity;
        final String path;
        PdfConverter(Activity activity, String path) {
            this.activity = activity;
            this.path = path;
        }
        @Override
        public final void run() {
            if (Build.VERSION.SDK_INT>=19&&CommonUtils.isPdfPluginCompatible(activity)==false) new PdfExportDialog(activity, path).show();
            else
            {
                Intent i = new Intent("com.selrara.action.PDF2JPGS");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.putExtra("PDF_PATH", path);
                String s = PathUtils.getTempFile()+"/pdf/";
                File f = new File(s);
                // The output folder is deleted and recreated on each call, so files from an
                // earlier run are gone before the new request.
                CommonUtils.deleteFileTree(f);
                f.mkdirs();
                // createNoMedia is applied to the temp root, which is the parent of the output
                // folder.
                CommonUtils.createNoMedia(PathUtils.getTempFile());
                i.putExtra("PDF2JPGS_PATH", s);
                try{
                    activity.startActivityForResult(i, 3);
                    // When the caller is a ShareIn, pending records the outcome: false after a
                    // successful start, true when the install prompt is shown.
                    if (activity instanceof ShareIn) ((ShareIn)activity).pending = false;
                }catch (Exception e) {
                    if (activity instanceof ShareIn) ((ShareIn)activity).pending = true;
                    DialogUtils.showNeedAppPrompt(activity, "FiiPDF", "com.selrara.fiipdf", "FiiPdf.apk");
                }
            }
        }
    }
