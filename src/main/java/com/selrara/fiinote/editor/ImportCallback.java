package com.selrara.fiinote.editor;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dlg.Task;

final class ImportCallback implements Task {
    final ClipboardHelper host;
    
    ImportCallback(ClipboardHelper clipboardHelper) {
        this.host = clipboardHelper;
    }
    
    @Override
    public final Object run() {
        this.host.copyAttachmentsToNote();
        return Boolean.valueOf(true);
    }
    
    @Override
    public final void onResult(Object obj) {
        NoteDocument doc = AppSettings.currentNote;
        if (doc != null) {
            // Same background step as the note clip's paste; the text clip is then pasted into the
            // note.
            this.host.pasteText(this.host.renderText(doc.category, doc.noteName));
        }
    }
}
