/*
 * Runnable that exports the current note through PageExporter into the store of the note's
 * category, using the current time in milliseconds as a name string.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.export.PageExporter;

final class ExportRunnable implements Runnable {

    ExportRunnable(SelectionMenuHandler selectionmenuhandler) {
        this.handler = selectionmenuhandler;
    }

    @Override
    public final void run() {
        PageExporter exporter = new PageExporter();
        // Adding the empty string turns the millisecond timestamp into a String; the remaining
        // flags and zeros are passed by position.
        exporter.exportPages(handler.scrollView.editor, null, "" + System.currentTimeMillis(),
                NoteRegistry.storeOf(AppSettings.currentNote.category),
                new String[]{AppSettings.currentNote.noteName}, true, false, true, true, true,
                0, 0, true);
    }

    final SelectionMenuHandler handler;
}
