/*
 * Runnable that opens the attachment menu for the stored note, passing mode 4 to
 * AttachmentHelper.showAttachMenuFor.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;

final class NoteRefreshTask implements Runnable {
    final EditorToolbarOverlay scroller;
    final FiiNote note;

    NoteRefreshTask(EditorToolbarOverlay owner, FiiNote note2) {
        this.scroller = owner;
        this.note = note2;
    }

    @Override
    public final void run() {
        AttachmentHelper.showAttachMenuFor(this.note, 4);
    }
}
