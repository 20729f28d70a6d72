/*
 * Inserts a picked image into the open FiiNote, with a separate route for GIF files. The dialog is
 * dismissed afterwards in every case.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dialogs.ImageInserter;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.net.FileItem;
import com.selrara.fiinote.util.CommonUtils;

final class NoteOpenChoiceListener implements DialogInterface.OnClickListener {
    final FileItem info;
    final Context context;

    NoteOpenChoiceListener(FileItem fileItem, Context context) {
        this.info = fileItem;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // For a GIF, item 0 opens the editor's image chooser and any other item passes the path to
        // ImageInserter.insertImageDirectory. Other images go to insertPicture with their EXIF
        // rotation, passing 44 for item 0 and 62 otherwise.
        if (CommonUtils.isGifFile(CommonUtils.toFile(this.info.path))) {
            if (which == 0) {
                ((FiiNote) this.context).editor.drawHandler.showImageChooserFor(CommonUtils.toFile(this.info.path), true, 0, -1, false, null);
            } else {
                ImageInserter.insertImageDirectory(this.context, this.info.path, NoteRegistry.getNotesStore(), 0, false, null, null);
            }
        } else {
            ((FiiNote) this.context).editState.insertPicture(CommonUtils.toFile(this.info.path), -1, CommonUtils.getExifRotation(this.info.path), which == 0 ? 44 : 62, null, false, false);
        }
        dialog.dismiss();
    }
}
