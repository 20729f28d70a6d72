/*
 * Dialog button handler that cancels the dialog, then opens the stored note path in the host; the
 * host must be a FiiNote or the cast throws ClassCastException.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class NoteOpenClickListener implements DialogInterface.OnClickListener {
        final AttachmentHelper host;
        final String notePath;
        NoteOpenClickListener(AttachmentHelper host, String notePath) {
            this.host = host;
            this.notePath = notePath;
        }
        @Override
        public final void onClick(DialogInterface di, int i)
        {
            di.cancel();
            ((FiiNote)host.host).openNote(notePath, true, false);
        }
    }
