/*
 * Task that extracts the downloaded GIF zip into a fresh temp folder, then, on success, replaces
 * the GIF folder with it and reopens the picker. Any failure, whether from extraction, an
 * exception or the move, ends in the network error toast.
 */
package com.selrara.fiinote.dlg;

import android.widget.Toast;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.ZipArchive;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.FileInputStream;

final class GifUnzipTask implements Task {
    final GifDownloadTask task;
    final File zipFile;
    final TaskProgressDialog progressDialog;
    final File gifTempDir;
    GifUnzipTask(GifDownloadTask t, File zip, TaskProgressDialog p) {
        task = t;
        zipFile = zip;
        progressDialog = p;
        gifTempDir = new File(PathUtils.getTempPath() + "fiinote_gif/");
    }
    /**
     * Clears leftovers from an earlier run before extracting; any exception, such as a missing
     * zip, yields false instead of propagating.
     */
    private Boolean unzipGif() {
        try {
            CommonUtils.deleteFileTree(gifTempDir);
            gifTempDir.mkdirs();
            CommonUtils.createNoMedia(PathUtils.getTempFile());
            // A non-null result from extractZip counts as success; the progress dialog is passed
            // along to it.
            return ZipArchive.extractZip(new FileInputStream(zipFile), gifTempDir.getAbsolutePath(), null, null, progressDialog) != null;
        } catch(Exception e) {
            return false;
        }
    }
    @Override
    public final Object run() {
        return unzipGif();
    }
    @Override
    public final void onResult(Object obj) {
        Boolean r = (Boolean) obj;
        if(r != null && r) {
            // The old folder is removed first, so the moved temp folder becomes the GIF folder as
            // a whole.
            CommonUtils.deleteRecursive(task.gifDir);
            if(CommonUtils.moveFile(gifTempDir, task.gifDir)) {
                CommonUtils.createNoMedia(this.task.gifDir);
                // Reopens the picker, which needs at least six files in subfolder "0".
                GifInsertDialogs.showGifPicker(task.activity);
                return;
            }
        }
        Toast.makeText(task.activity, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
    }
}
