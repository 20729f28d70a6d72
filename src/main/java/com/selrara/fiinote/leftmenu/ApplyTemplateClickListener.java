/*
 * Handles the set-as-default button. It makes the template selected in the spinner the default for
 * the current note's category, then refreshes the panel's buttons. If the note was an unchanged
 * folder beforehand, note settings are reapplied, and the panel may be rebuilt.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class ApplyTemplateClickListener implements android.view.View.OnClickListener {
    final TemplatePanel panel;
    final FiiNote note;

    ApplyTemplateClickListener(TemplatePanel templatePanel, FiiNote fiiNote) {
        panel = templatePanel;
        note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        int selected = panel.templateSpinner.getSelectedItemPosition();
        // Position templates.length is the extra 'more' entry, which has no template behind it, so
        // nothing is applied.
        if (selected != panel.templates.length) {
            // This must be read before setTemplate, because applying may save the folder.
            boolean madeNew = AppSettings.currentNote.isFolder() && !AppSettings.currentNote.isDirtyAgainstStore();
            NoteRegistry.storeOf(AppSettings.currentNote.category).setTemplate(note, NoteRegistry.stripSection(AppSettings.currentNote.category), panel.templates[selected].dirName);
            panel.updateButtons();
            // A fresh TemplatePanel is built only when applyNoteSettings returns false and the
            // template layout is still the one showing. The new panel rebinds that layout's views
            // and repopulates the spinner.
            if (madeNew && !NoteDocument.applyNoteSettings(note, null, true)) {
                int j = note.scrollView.currentLayout();
                if (j == R.layout.nest_menu_template_layout) {
                    new TemplatePanel(note);
                }
            }
        }
    }
}
