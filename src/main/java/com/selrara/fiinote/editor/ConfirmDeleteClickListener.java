/*
 * Second step of delete-all: when the confirmation action is tapped, it hides the top menu and
 * deletes whatever the draw handler currently has selected.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ConfirmDeleteClickListener implements View.OnClickListener {
        final DeleteAllClickListener parent;
        ConfirmDeleteClickListener(DeleteAllClickListener parent) {
            this.parent = parent;
        }
        @Override
        public final void onClick(View v)
        {
            parent.note.topMenu.hideMenu();
            parent.note.editor.drawHandler.deleteSelection();
        }
    }
