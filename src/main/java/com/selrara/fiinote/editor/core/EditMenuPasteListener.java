package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * Copies the selected line and leaves the popup open, unlike moving up and down.
 */
final class EditMenuPasteListener implements View.OnClickListener {

    final ListModePopup owner;
    final FiiNote note;

    EditMenuPasteListener(ListModePopup owner, FiiNote note) {
        this.owner = owner;
        this.note = note;
    }

    @Override
    public final void onClick(View v) {
        note.editor.pageScroller.copySelection();
    }
    
}
