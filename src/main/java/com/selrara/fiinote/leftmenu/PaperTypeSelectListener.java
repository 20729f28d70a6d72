/*
 * Spinner listener for the document type, whose entries (Default, then List)
 * PropertiesPanel.refreshViews fills in. Missing or encrypted notes are ignored. Otherwise
 * protection level 0 is applied, and then the template label is refreshed, the list-mode dialog is
 * shown or a reload is started, depending on the note's state.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dlg.ListModeDialog;
import com.selrara.fiinote.editor.FiiNote;

final class PaperTypeSelectListener implements AdapterView.OnItemSelectedListener {
    final PropertiesPanel panel;
    final FiiNote editor;

    PaperTypeSelectListener(PropertiesPanel propertiesPanel, FiiNote editor) {
        this.panel = propertiesPanel;
        this.editor = editor;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (AppSettings.currentNote != null && !AppSettings.currentNote.encrypted) {
            boolean refresh = false;
            // Position 1 is List: a fully loaded note only needs its label refreshed, otherwise
            // the list-mode dialog is shown with the separator's newlines drawn as break icons.
            if (position == 1) {
                NoteDocument.applyProtection(this.editor, 0);
                if (AppSettings.currentNote.isFullyLoaded()) {
                    refresh = true;
                } else {
                    ListModeDialog.showListModeDialog(this.editor, PropertiesPanel.newlinesToBreakIcons(this.panel, AppSettings.currentNote.getSeparator()));
                }
            } else {
                NoteDocument.applyProtection(this.editor, 0);
                // When a reload was started, that reload takes over updating the panel, so the
                // label is refreshed here only when none was needed.
                if (!PropertiesPanel.reloadIfNeeded(this.panel)) {
                    refresh = true;
                }
            }
            if (refresh) {
                this.panel.refreshTemplate();
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
