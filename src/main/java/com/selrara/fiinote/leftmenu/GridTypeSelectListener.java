/*
 * Spinner listener for the grid type: a selection applies the chosen style to the editor's note,
 * then refreshes the panel's template label.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;

final class GridTypeSelectListener implements AdapterView.OnItemSelectedListener {
    final PropertiesPanel panel;
    final FiiNote editor;

    GridTypeSelectListener(PropertiesPanel propertiesPanel, FiiNote editor) {
        this.panel = propertiesPanel;
        this.editor = editor;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner positions start at 0 while the style codes start at 1, so position 0 becomes
        // style 1; refreshViews does the reverse with getSpacingMode() - 1.
        NoteDocument.applyParagraphStyle((FiiNoteBase) this.editor, position + 1);
        this.panel.refreshTemplate();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
