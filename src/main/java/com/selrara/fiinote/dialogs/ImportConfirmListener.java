/*
 * Handles confirmation of a file import. It dismisses the dialog and runs an ImportTask under a
 * progress dialog whose total is 100. The dialog is also handed to ImportTask as the progress
 * target for zip extraction.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

/**
 * Starts the import of the file at {@code path} in the background.
 * Uses {@link ImportTask} with {@link TaskProgressDialog}.
 */
final class ImportConfirmListener implements DialogInterface.OnClickListener {
    final Context context;
    final String path;
    final NotebookManager book;

    ImportConfirmListener(Context context, String path, NotebookManager book) {
        this.context = context;
        this.path = path;
        this.book = book;
    }

    @Override
    public final void onClick(DialogInterface dialog_2nd, int which) {
        // The confirmation dialog is closed before the progress dialog appears.
        dialog_2nd.dismiss();
        final TaskProgressDialog dlg = new TaskProgressDialog(context, R.string.prompt_processing, 100, null);
        dlg.setTask(new ImportTask(this, dlg));
        dlg.show();
    }
}
