/*
 * Offers a chooser to open a file in another app, marking the intent with a FiiNote extra and
 * granting read access to its URI.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class OpenFileRunnable implements Runnable {
        final File file;
        final Context context;
        OpenFileRunnable(File file, Context context) {
            this.file = file;
            this.context = context;
        }
        @Override
        public final void run() {
            try {
                Intent i2 = new Intent(Intent.ACTION_VIEW);
                i2.putExtra("FiiNote", true);
                i2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String type = CommonUtils.getMimeType(file.getName());
                // When no MIME type is found from the name, only the data URI is set and receiving
                // apps must work out the type.
                if (type!=null) i2.setDataAndType(
                        CommonUtils.getFileUri(context, file)
                        , type);
                else i2.setData(
                        CommonUtils.getFileUri(context, file)
                );
                context.startActivity(Intent.createChooser(i2, context.getString(R.string.choose_app)));
                // The opening toast appears only after the chooser started without an exception;
                // any failure shows an error toast instead.
                Toast.makeText(context, context.getString(R.string.open) + "...", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(context, R.string.prompt_err_open, Toast.LENGTH_LONG).show();
            }
        }
    }
