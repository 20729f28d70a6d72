/*
 * Stores the note staged by UrlImportTask as a separate new note under a fresh random id, leaving
 * the existing note in place, then opens it.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.FileItem;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class ImportRenameConfirmListener implements DialogInterface.OnClickListener {
    final FileItem info;
    final Context context;

    ImportRenameConfirmListener(FileItem fileItem, Context context) {
        this.info = fileItem;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File temp = new File(PathUtils.getTempPath() + "import/");
        // The staged folder path is built from the old label before the label is replaced, because
        // the folder on disk still carries that name.
        File notz = new File(temp, this.info.label + ".notz");
        if (notz.exists()) {
            // The new id goes both to the label used to open the note and to the document's
            // noteName, so getNoteDir points at a new folder.
            this.info.label = (this.info.detail.noteName = NoteEntry.randomId());
            File dest = new File(this.info.detail.getNoteDir());
            CommonUtils.deleteFileTree(dest);
            if (!notz.renameTo(dest)) {
                return;
            }
            if (!this.info.detail.saveTo(null, SyncState.getInstance(), false, 0, true, false)) {
                return;
            }
            UrlDialog.openImportedNote(this.context, this.info.label);
        }
    }
}
