/*
 * Zips the files from a ZipTask in the background, reporting progress through the given dialog. On
 * success it wraps the zip file's URI in a list and opens ExportNameDialog with that file; on
 * failure it shows a colored error alert.
 */
package com.selrara.fiinote.config;

import android.os.Parcelable;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.ExportNameDialog;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;

final class ExportTask implements Task {

    final ZipTask args;
    final TaskProgressDialog progress;

    ExportTask(ZipTask zipTask, TaskProgressDialog progressDialog) {
        this.args = zipTask;
        this.progress = progressDialog;
    }

    @Override
    public final Object run() {
        // The ZipTask supplies the files, the target path and the directory entries.
        return ZipArchive.zipFiles(args.files, args.zipPath, progress, args.dirFiles);
    }

    @Override
    public final void onResult(Object result) {
        Boolean success = (Boolean) result;
        // A null result counts as a failure, and no export dialog opens.
        if (success == null || !success.booleanValue()) {
            DialogUtils.showAlert(args.activity, R.string.prompt,
                    SpanUtils.colored(args.activity.getString(R.string.prompt_save_err), -65536));
            return;
        }
        File zipFile = new File(args.zipPath);
        ArrayList<Parcelable> extraStreams = new ArrayList<>();
        // The URI comes from CommonUtils.getFileUri, and the list holds just this one entry.
        extraStreams.add(CommonUtils.getFileUri(args.activity, zipFile));
        new ExportNameDialog(args.activity, args.titleRes, zipFile,
                "application/octet-stream", zipFile.getName(), extraStreams).show();
    }
}
