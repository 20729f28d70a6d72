package com.selrara.fiinote.editor;

import com.selrara.fiinote.text.SpanItem;

/**
 * Selects the span at note.selectedIndex; that index must lie within items.
 */
final class ItemSelectRunnable implements Runnable {
        final FiiNote note;
        final SpanItem[] items;
        ItemSelectRunnable(FiiNote note, SpanItem[] items) {
            this.note = note;
            this.items = items;
        }

        @Override
        public final void run()
        {
            // An out-of-range index throws here.
            note.editor.contentView.selectSpan(items[note.selectedIndex]);
        }
    }
