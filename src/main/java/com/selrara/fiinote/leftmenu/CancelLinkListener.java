/*
 * Cancel button handler for LinkDialog: it marks the dialog confirmed, which stops
 * LinkDialogCallback from saving the link later, and then sets the note busy.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class CancelLinkListener implements View.OnClickListener {
    final LinkDialog dialog;
    final FiiNote note;

    CancelLinkListener(LinkDialog dialog, FiiNote fiiNote) {
        this.dialog = dialog;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        LinkDialog.confirm(this.dialog);
        this.note.setBusy(true);
    }
}
