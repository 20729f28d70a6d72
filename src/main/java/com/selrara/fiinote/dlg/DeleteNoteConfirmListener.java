/*
 * Button handler that gives the stored text to AttachmentHelper.shareText for the given note
 * activity, whichever button was pressed.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.QrCode;

final class DeleteNoteConfirmListener implements DialogInterface.OnClickListener {
    final UrlDialog host;
    final FiiNote note;
    final String text;

    DeleteNoteConfirmListener(UrlDialog urlDialog, FiiNote fiiNote, String str) {
        this.host = urlDialog;
        this.note = fiiNote;
        this.text = str;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AttachmentHelper.shareText(this.note, this.text);
        // The cached QR code is released only after the text has been handed off.
        QrCode.release();
    }
}
