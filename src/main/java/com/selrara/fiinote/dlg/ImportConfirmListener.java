/*
 * Replaces an existing local note with the copy that UrlImportTask staged as import/<label>.notz,
 * then opens it. item.source names the old note and item.detail holds the new document.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.FileItem;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class ImportConfirmListener implements DialogInterface.OnClickListener {
    final FileItem info;
    final Context context;

    ImportConfirmListener(FileItem fileItem, Context context) {
        this.info = fileItem;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // If the staged folder is missing, the click ends with nothing changed.
        File temp = new File(PathUtils.getTempPath() + "import/");
        File notz = new File(temp, this.info.label + ".notz");
        if (!notz.exists()) {
            return;
        }
        // The old note is removed and the destination folder emptied before the staged folder is
        // renamed into it. A failed rename or save stops without opening anything.
        NoteRegistry.deleteNote(null, this.info.source.folder, this.info.source.fileName, false);
        File dest = new File(this.info.detail.getNoteDir());
        CommonUtils.deleteFileTree(dest);
        if (!notz.renameTo(dest)) {
            return;
        }
        if (this.info.detail.saveTo(null, SyncState.getInstance(), false, 0, true, false)) {
            UrlDialog.openImportedNote(this.context, this.info.label);
        }
    }
}
