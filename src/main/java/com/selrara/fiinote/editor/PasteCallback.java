/*
 * Pastes the clip note into the current note. Attachments are copied in the background, and the
 * clip is inserted when that finishes.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dlg.Task;

final class PasteCallback implements Task {
    final ClipboardHelper host;
    
    PasteCallback(ClipboardHelper clipboardHelper) {
        this.host = clipboardHelper;
    }
    
    @Override
    public final Object run() {
        // Always returns true, and onResult does not read it.
        this.host.copyAttachmentsToNote();
        return Boolean.valueOf(true);
    }
    
    @Override
    public final void onResult(Object obj) {
        NoteDocument doc = AppSettings.currentNote;
        // When no note is current, nothing is inserted.
        if (doc != null) {
            this.host.insertClipNote(doc.category, doc.noteName);
        }
    }
}
