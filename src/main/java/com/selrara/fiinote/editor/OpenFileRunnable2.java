/*
 * Opens a stored attachment path in another app through a chooser. Local files are turned into a
 * file URI with a MIME type when one is known. A missing file or a failed launch is reported with
 * a toast.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class OpenFileRunnable2 implements Runnable {
    final String path;
    final Context context;

    OpenFileRunnable2(String path, Context context) {
        this.path = path;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.putExtra("FiiNote", true);
            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the URI.
            intent.addFlags(1);
            if ((this.path.indexOf(":") != -1 || this.path.charAt(0) != '/') && !this.path.startsWith("file:")) {
                intent.setData(Uri.parse(this.path));
            } else {
                File file = CommonUtils.toFile(this.path);
                if (file.exists()) {
                    String mimeType = CommonUtils.getMimeType(file.getName());
                    // Without a known type only the data is set.
                    if (mimeType != null) {
                        intent.setDataAndType(CommonUtils.getFileUri(this.context, file), mimeType);
                    } else {
                        intent.setData(CommonUtils.getFileUri(this.context, file));
                    }
                } else {
                    Toast.makeText(this.context, R.string.file_not_found, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // Any failure here, such as no activity being able to handle the chooser, is caught
            // below.
            this.context.startActivity(Intent.createChooser(intent, this.context.getString(R.string.choose_app)));
        } catch (Exception e) {
            Toast.makeText(this.context, R.string.prompt_err_open, Toast.LENGTH_LONG).show();
        }
    }
}
