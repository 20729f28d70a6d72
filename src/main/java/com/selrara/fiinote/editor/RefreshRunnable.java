/*
 * Runnable that calls reload on the given note each time it runs.
 */
package com.selrara.fiinote.editor;

final class RefreshRunnable implements Runnable {
        final FiiNote note;
        RefreshRunnable(FiiNote note) {
            this.note = note;
        }
        @Override
        public final void run()
        {
            note.reload();
        }
    }
