/*
 * Selects in the editor the span style at the note's selectedIndex; the index is read when run,
 * not when constructed, so it must then be within items.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.text.SerializableStyle;

final class ItemSelectRunnable implements Runnable {
        final FiiNote note;
        final SerializableStyle[] items;
        ItemSelectRunnable(FiiNote note, SerializableStyle[] items) {
            this.note = note;
            this.items = items;
        }

        @Override
        public final void run()
        {
            note.editor.menuHandler.selectSpan(items[note.selectedIndex]);
        }
    }
