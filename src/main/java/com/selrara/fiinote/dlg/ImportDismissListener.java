/*
 * Keeps the local note: cancels the dialog and opens the note stored under the label, which
 * UrlImportTask set to the note path. The staged copy in import/ stays unused.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.net.FileItem;

final class ImportDismissListener implements DialogInterface.OnClickListener {
    final Context context;
    final FileItem info;

    ImportDismissListener(Context context, FileItem fileItem) {
        this.context = context;
        this.info = fileItem;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        UrlDialog.openImportedNote(this.context, this.info.label);
    }
}
