/*
 * Cancels whichever dialog it is attached to when any of its buttons is clicked, whatever the
 * button.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final Editor editor;

    CancelDialogListener(Editor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
