/*
 * Runs the registry's pending task for the note reached through the parent SyncClickListener,
 * which hands this runnable to saveAndRun.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.config.NoteRegistry;

final class SyncRunnable implements Runnable {
        final SyncClickListener parent;
        SyncRunnable(SyncClickListener parent) {
            this.parent = parent;
        }
        @Override
        public final void run()
        {
            NoteRegistry.runPendingTask(parent.note);
        }
    }
