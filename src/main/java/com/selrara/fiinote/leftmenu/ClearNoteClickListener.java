package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * When clicked, opens the contact picker for a contact link (request 39).
 */
final class ClearNoteClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    ClearNoteClickListener(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        note.editState.pickFromGallery();
    }
}
