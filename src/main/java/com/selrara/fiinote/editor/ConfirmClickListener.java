/*
 * Dialog button handler that performs one undo on the note's undo manager, then cancels the
 * dialog, so the undo runs before the dialog closes.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
        final FiiNote note;
        ConfirmClickListener(FiiNote note) {
            this.note = note;
        }
        @Override
        public final void onClick(DialogInterface dialog, int i)
        {
            note.undoManager.undo();
            dialog.cancel();
        }
    };
