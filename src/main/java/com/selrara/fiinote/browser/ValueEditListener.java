/*
 * Lets the user set or clear a page's custom title in an input dialog. Both onInit and onSave look
 * up the page the same way: through the notebook store when the page type is -1, otherwise through
 * the registry fallback search. onSave writes the new title into the page's document and saves it,
 * then redraws the list only if saving succeeded.
 */
package com.selrara.fiinote.browser;

import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.InputCallback;
import com.gartabex.freenote.R;

import java.io.File;

/** Dialog callback that edits the custom name of a page. */
final class ValueEditListener implements InputCallback {
    final BrowserActivity activity;
    final String path;

    ValueEditListener(BrowserActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void onSave(View view) {
        boolean modified = false;
        NoteEntry note = this.activity.pageType == -1
            ? NoteRegistry.storeOf(this.activity.notebookPath).getPage(this.path)
            : NoteRegistry.findNoteWithFallback(this.path, null, false);
        if (note != null) {
            String newValue = ((EditText) view.findViewById(R.id.editValue)).getText().toString().trim();
            // A blank entry becomes null, which clears the custom title.
            if (newValue.length() == 0) {
                newValue = null;
            }
            // The reference check covers both values being null. The equals check then skips
            // saving when the text is unchanged.
            if (newValue != note.style && (newValue == null || !newValue.equals(note.style))) {
                NoteDocument noteData;
                // An existing note file is loaded so that its other content is kept. A page with
                // no file yet gets a fresh, empty document.
                if (new File(NoteDocument.getNoteFile(note.folder, note.fileName)).exists()) {
                    NoteDocument noteData2 = NoteDocument.loadNote(note, -1, false);
                    if (noteData2 == null) {
                        // If the load fails, the dialog closes without any change or redraw.
                        return;
                    }
                    noteData = noteData2;
                } else {
                    noteData = new NoteDocument(note.folder, note.fileName, null, null);
                }
                noteData.titleOverride = newValue;
                // titleSet follows whether an override exists, so clearing the title also clears
                // the flag.
                noteData.titleSet = noteData.titleOverride != null;
                // Marking the document dirty makes save write it; if save returns false, the
                // method stops before the redraw.
                noteData.dirty = true;
                if (!noteData.save(this.activity, false, true, true)) {
                    return;
                }
                modified = true;
            }
            if (modified) {
                this.activity.pageList.invalidateViews();
            }
        }
    }

    @Override
    public final void onInit(View view) {
        NoteEntry note = this.activity.pageType == -1
            ? NoteRegistry.storeOf(this.activity.notebookPath).getPage(this.path)
            : NoteRegistry.findNoteWithFallback(this.path, null, false);
        if (note != null) {
            EditText editText = (EditText) view.findViewById(R.id.editValue);
            // displayName(false) returns the custom title, or null when there is none.
            String noteTitle = note.displayName(false);
            if (noteTitle != null) {
                editText.setText(noteTitle);
                // The whole title is selected, so typing replaces it.
                editText.setSelection(0, noteTitle.length());
            } else {
                // With no custom title, the default name from displayName(true) is shown as a
                // hint, so the field stays empty.
                editText.setHint(note.displayName(true));
            }
        }
    }

    @Override
    public final void onReset(View view) {
    }

    @Override
    public final void onCancel(View view) {
    }

}
