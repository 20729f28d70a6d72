package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/**
 * When clicked, sends key code 29 with the alt variant of the key handler.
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
        note.keyHandler.sendKeyAlt(29);
    }
}
