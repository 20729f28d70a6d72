/*
 * Publishes the current note, using the text of the input view, and then asks the host UrlDialog
 * to confirm a sync if the URL is linked.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class ExportConfirmListener implements DialogInterface.OnClickListener {
    final UrlDialog host;
    final TextView view;
    final FiiNote note;
    final String url;

    ExportConfirmListener(UrlDialog urlDialog, TextView textView, FiiNote fiiNote, String str) {
        this.host = urlDialog;
        this.view = textView;
        this.note = fiiNote;
        this.url = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CommonUtils.hideKeyboard(this.view);
        NoteDocument noteDocument = AppSettings.currentNote;
        // Nothing is published, and only a toast is shown, when the activity is read-only, no note
        // is loaded, the note is empty, it sits in the trash section or it is encoded.
        if (this.note.readOnly || noteDocument == null || noteDocument.isEmpty() || NoteRegistry.isTrashSection(noteDocument.category) || noteDocument.encoded) {
            this.note.showToast(this.note.getString(R.string.prompt_exported_nothing), 1);
            return;
        }
        this.note.publishNote(this.view.getText().toString().trim(), true, false);
        // The sync step follows a publish only; the guard above skips both.
        if (this.host.checkLinked(this.url)) {
            this.host.confirmSync();
        }
    }
}
