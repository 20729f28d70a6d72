package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * Moves the selected line up one line, then dismisses the popup and shows it again with show(false).
 */
final class EditMenuCutListener implements View.OnClickListener {

    final ListModePopup owner;
    final FiiNote note;

    EditMenuCutListener(ListModePopup owner, FiiNote note) {
        this.owner = owner;
        this.note = note;
    }

    @Override
    public final void onClick(View v) {
        note.editor.pageScroller.cutSelected();
        owner.dismiss();
        owner.show(false);
    }
    
}
