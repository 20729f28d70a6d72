/*
 * Reopens the current note in the editor, or the current book in the browser, when the "Move to"
 * dialog's OK button is pressed; any other context does nothing.
 */
package com.selrara.fiinote.dialogs;

import android.content.DialogInterface;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;

final class MoveConfirmListener implements DialogInterface.OnClickListener {
    final MoveNoteClickListener parent;

    MoveConfirmListener(MoveNoteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface view, int confirmId) {
        if (parent.context instanceof FiiNote) {
            ((FiiNote) parent.context).openNote(parent.notePath, true, parent.keepOpen);
        } else if (parent.context instanceof BrowserActivity) {
            ((BrowserActivity) parent.context).setNotebook(parent.path);
        }
    }
}
