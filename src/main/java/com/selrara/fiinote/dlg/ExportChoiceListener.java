/*
 * Acts on a choice for a picked file. Item 0 reads the file as text into the note editor, and item
 * 1 imports its path into the notes store. Any index dismisses the dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dialogs.FileImporter;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.net.FileItem;

final class ExportChoiceListener implements DialogInterface.OnClickListener {
    final Context context;
    final FileItem result;

    ExportChoiceListener(Context context, FileItem result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Item 0 casts the context to FiiNote, so this listener needs that activity.
        if (which == 0) {
            ((FiiNote) context).editState.readTextFile(result.path, result.mimeType);
        } else if (which == 1) {
            FileImporter.importPath(context, result.path, NoteRegistry.getNotesStore(), result.mimeType);
        }
        dialog.dismiss();
    }
}
