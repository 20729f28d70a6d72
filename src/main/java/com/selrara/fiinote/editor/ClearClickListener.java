/*
 * Top-menu click handler that resets the registry's pending flags, drops the note's current
 * selection, then hides the top menu.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.config.NoteRegistry;

final class ClearClickListener implements View.OnClickListener {
        final FiiNote note;
        ClearClickListener(FiiNote note) {
            this.note = note;
        }
        @Override
        public final void onClick(View v)
        {
            NoteRegistry.clearPendingFlags();
            note.selectionHelper.clearSelection();
            note.topMenu.hideMenu();
        }
    }
