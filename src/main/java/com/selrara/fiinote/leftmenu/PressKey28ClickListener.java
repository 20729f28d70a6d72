package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * When clicked, opens the page picker for a bookmark link (request 28).
 */
final class PressKey28ClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    PressKey28ClickListener(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        note.editState.pickFromCamera(28);
    }
}
