/*
 * Button handler for UrlDialog: the note activity supplies the clipboard helper and the string is
 * the text to copy, whichever button fires it.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.QrCode;

/**
 * Copies the link to the clipboard and releases the cached QR code.
 */
final class DeleteUrlConfirmListener implements DialogInterface.OnClickListener {
    final UrlDialog host;
    final FiiNote note;
    final String text;

    DeleteUrlConfirmListener(UrlDialog urlDialog, FiiNote fiiNote, String str) {
        this.host = urlDialog;
        this.note = fiiNote;
        this.text = str;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.note.clipboardHelper.copyTextToClipboard(this.text);
        // Release happens after the copy, in the same order as DeleteNoteConfirmListener.
        QrCode.release();
    }
}
