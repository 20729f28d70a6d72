/*
 * Top-menu click handler that opens the note's main menu and then hides the top menu.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
        final FiiNote note;
        MenuClickListener(FiiNote note) {
            this.note = note;
        }

        @Override
        public final void onClick(View v)
        {
            note.showMenu();
            note.topMenu.hideMenu();
        }
    }
