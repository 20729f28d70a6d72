/*
 * Handles the insert button on the web toolbar. It hides the preview, finds the previewed item in
 * the current note and opens a CaptureDialog on the item's file at that position. Images are found
 * by indexOfImage, and attachment spans by their index among the spans of the note text.
 */
package com.selrara.fiinote.editor;

import android.net.Uri;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dlg.CaptureDialog;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.util.ItemRenderer;

import java.io.File;

final class PreviewInsertClickListener implements View.OnClickListener {
    final PreviewManager manager;
    final ItemRenderer item;

    PreviewInsertClickListener(PreviewManager manager, ItemRenderer item) {
        this.manager = manager;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = 0;
        this.manager.hideMedia();
        NoteDocument noteDocument = AppSettings.currentNote;
        // The insert only proceeds when a note is open and its text is the very object held as
        // visibleText. Otherwise the click just hides the preview.
        if (noteDocument != null && noteDocument.text == noteDocument.visibleText) {
            int position;
            if (this.item instanceof ImageElement) {
                position = AppSettings.currentNote.indexOfImage((ImageElement) this.item);
                if (position == -1) {
                    return;
                }
            } else {
                if (!(this.item instanceof AttachmentSpan)) {
                    return;
                }
                AttachmentSpan[] spans = noteDocument.text.getSpans(0, noteDocument.text.length(), AttachmentSpan.class);
                // Spans are compared by identity, so only this exact span object matches. If i
                // ends equal to spans.length, the span is not in the text. A found span 0 is
                // encoded as -2 and span 3 as -5, which keeps -1 and values of 0 or more apart.
                for (; i < spans.length && spans[i] != this.item; i++) {
                }
                if (i == spans.length) {
                    return;
                }
                // spans are identified by negative positions below -1
                position = -(i + 2);
            }
            File file = this.item.getFile(AppSettings.currentNote);
            String subtitle = this.item.getSubtitle();
            new CaptureDialog(this.manager.host, Uri.fromFile(file).toString(), position, subtitle, true).open();
        }
    }
}
