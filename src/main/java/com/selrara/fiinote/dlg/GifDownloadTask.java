/*
 * Task that downloads the GIF pack zip into a temp file and, on success, hands it to GifUnzipTask
 * under a new progress dialog. The shared OfflineCheckTask carries the cancelled flag set by the
 * progress dialog's button; once that flag is set, the result is ignored.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.net.HttpClient;
import com.gartabex.freenote.R;

import java.io.File;

final class GifDownloadTask implements Task {
    final File zipFile;
    final OfflineCheckTask state;
    final Activity activity;
    final File gifDir;
    GifDownloadTask(File zip, OfflineCheckTask s, Activity act, File dir) {
        zipFile = zip;
        state = s;
        activity = act;
        gifDir = dir;
    }
    @Override
    public final Object run() {
        byte[] buffer = new byte[419840];
        // A return code of 0 is taken as success; any other code makes run return null.
        int r = HttpClient.download(AppSettings.baseUrl + "/gif.0.zip", zipFile, state, null, buffer);
        return r == 0 ? zipFile : null;
    }
    @Override
    public final void onResult(Object obj) {
        File file = (File) obj;
        if(!state.cancelled) {
            // A missing or zero-length file is reported as a network error.
            if(file == null || file.length() == 0) {
               Toast.makeText(activity, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
            }
            else {
                // Extraction gets its own progress dialog, with a maximum of 100.
                TaskProgressDialog progressDialog = new TaskProgressDialog<>(activity, R.string.prompt_processing, 100, null);
                GifUnzipTask task = new GifUnzipTask(this, file, progressDialog);
                progressDialog.setTask(task);
                progressDialog.show();
            }
        }
    }
}
