package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * Moves the selected line down one line, then dismisses the popup and shows it again with show(false).
 */
final class EditMenuCopyListener implements View.OnClickListener {

    final ListModePopup owner;
    final FiiNote note;

    EditMenuCopyListener(ListModePopup owner, FiiNote note) {
        this.owner = owner;
        this.note = note;
    }

    @Override
    public final void onClick(View v) {
        note.editor.pageScroller.moveCursorDown();
        owner.dismiss();
        owner.show(false);
    }
    
}
