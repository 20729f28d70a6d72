/*
 * Closes the note screen after reloading every registry entry and refreshing the note, so both
 * happen before finish is called.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.config.NoteRegistry;

final class CloseClickListener implements View.OnClickListener {
        final FiiNote note;
        CloseClickListener(FiiNote note) {
            this.note = note;
        }

        @Override
        public final void onClick(View v)
        {
            NoteRegistry.reloadAll();
            note.refresh2();
            note.finish();
        }
    }
