package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * When clicked, opens the page picker for a page link (request 29).
 */
final class PressKey29ClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final FiiNote note;

    PressKey29ClickListener(InsertMenuView menuView, FiiNote fiiNote) {
        menu = menuView;
        note = fiiNote;
    }

    @Override
    public final void onClick(View view) {
        note.editState.openGalleryPicker(29);
    }
}
