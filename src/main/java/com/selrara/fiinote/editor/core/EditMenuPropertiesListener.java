/*
 * Opens the text edit dialog on the editor's selected line, when there is one, and dismisses the
 * owning popup in either case.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.dlg.TextEditDialog;
import com.selrara.fiinote.editor.FiiNote;

final class EditMenuPropertiesListener implements View.OnClickListener{

    final ListModePopup owner;
    final FiiNote note;

    EditMenuPropertiesListener(ListModePopup owner, FiiNote note) {
        this.owner = owner;
        this.note = note;
    }

    @Override
    public final void onClick(View v) {
        // A value of -1 means no line is selected, so only the dismissal happens.
        if (note.editor.pageScroller.selectedLine != -1) {
            (new TextEditDialog(note, false, LineSelectionController.extractLine(note.editor.pageScroller.selectedLine, false), note.editor.pageScroller.selectedLine, true)).show();
        }
        owner.dismiss();
    }
    
}
