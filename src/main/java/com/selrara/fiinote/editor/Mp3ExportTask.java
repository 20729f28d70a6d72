/*
 * Task that copies an audio file into an export folder under a name not already taken, then offers
 * the copy through the export dialog. run does the copy and returns the new path or null; onResult
 * opens the dialog with a content URI for the copy or shows a storage error toast.
 */
package com.selrara.fiinote.editor;

import android.widget.Toast;

import com.selrara.fiinote.dlg.ExportNameDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;

final class Mp3ExportTask implements com.selrara.fiinote.dlg.Task {
        final AttachmentHelper host;
        final String sourcePath;
        final String exportDir;
        Mp3ExportTask(AttachmentHelper host, String sourcePath, String exportDir) {
            this.host = host;
            this.sourcePath = sourcePath;
            this.exportDir = exportDir;
        }
        private String copyToExportDir()
        {
            File sourceFile = new File(sourcePath);
            String name = sourceFile.getName();
            String ext = CommonUtils.getFileExtension(name);
            // base is the name without its last ext.length() characters; with an empty extension
            // it is the whole name.
            String base = name.substring(0, name.length()-ext.length());
            File destFile = CommonUtils.getUniqueFile(exportDir, base, ext);
            try
            {
                CommonUtils.copyFile(sourceFile, destFile, true);
                return destFile.getAbsolutePath();
            }
            catch (Exception ignore) {}
            return null;
        }
        @Override
        public final Object run()
        {
            return copyToExportDir();
        }
        @Override
        public final void onResult(Object result)
        {
            String path = (String) result;
            if (path!=null)
            {
                File dest = new File(path);
                // The dialog call takes a list of Parcelables, so the single file URI is wrapped
                // in a one-element list.
                ArrayList<android.os.Parcelable> imgs = new ArrayList<android.os.Parcelable>();
                imgs.add(CommonUtils.getFileUri(host.host, dest));
                new ExportNameDialog(host.host, R.string.exported_to_, dest, "audio/mp3", dest.getName(), imgs).show();
            }
            else host.host.showToast(host.host.getString(R.string.prompt_sd_fail), Toast.LENGTH_LONG);
        }
    }
