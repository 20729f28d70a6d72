/*
 * Remove button handler for LinkDialog when editing. It confirms the dialog, sets the note busy,
 * removes the edited link span through the editor's menu handler and then clears the undo history.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.NoteLinkSpan;

final class RemoveLinkListener implements View.OnClickListener {
    final LinkDialog dialog;
    final NoteLinkSpan spanData;
    final FiiNote note;

    RemoveLinkListener(LinkDialog dialog, FiiNote fiiNote, NoteLinkSpan noteLinkSpan) {
        this.dialog = dialog;
        this.note = fiiNote;
        this.spanData = noteLinkSpan;
    }

    @Override
    public final void onClick(View v) {
        // False only when note is null, since the field is declared as FiiNote.
        if (this.note instanceof FiiNote) {
            LinkDialog.confirm(this.dialog);
            this.note.setBusy(true);
            this.note.prepareEdit();
            this.note.editor.menuHandler.removeLink(this.spanData);
            this.note.undoManager.clear();
        }
    }
}
