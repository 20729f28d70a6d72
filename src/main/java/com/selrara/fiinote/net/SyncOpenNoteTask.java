/*
 * Runs on the UI thread, posted by SyncThread.reloadNote, to reopen the open note after a sync. It
 * acts only when an editor is registered, the editor is not closing, and the current note still
 * has the given name. The note is looked up again in its category's store and reopened. When the
 * note is gone or sits in the trash section, a replacement page is taken from the current folder,
 * then from the current book, and created as a last resort.
 */
package com.selrara.fiinote.net;

import android.content.Context;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.FiiNote;

final class SyncOpenNoteTask implements Runnable {
    final String path;
    final SyncThread syncThread;

    SyncOpenNoteTask(SyncThread syncThread, String str) {
        this.syncThread = syncThread;
        this.path = str;
    }

    @Override
    public final void run() {
        FiiNote editor = SyncThread.note;
        if (editor != null) {
            String path = this.path;
            if (!editor.closing && AppSettings.currentNote != null && AppSettings.currentNote.noteName.equals(path)) {
                NotebookManager db = NoteRegistry.getDatabase(AppSettings.currentNote.category);
                NoteEntry mem = NoteRegistry.findNote(path, db);
                // a vanished or trashed note is replaced by another page of the current folder
                if (mem == null || NoteRegistry.baseSectionOf(mem.folder) == "##trashbox/") {
                    db = NoteRegistry.getDatabase(AppSettings.currentFolder);
                    // A trashed note found while the current folder's store is the trash store is
                    // reopened as it is; every other case picks a replacement.
                    if (mem == null || db != NoteRegistry.getTrashStore()) {
                        mem = db.getLastPage(NoteRegistry.stripSection(AppSettings.currentFolder));
                        if (mem == null) {
                            db = NoteRegistry.getNotesStore();
                            String nb = AppSettings.getInstance((Context) null).getCurrentBook();
                            // Outside the notes section, the current book's last page is tried
                            // next; inside it, this lookup is skipped and a page is created
                            // directly.
                            if (!NoteRegistry.isNotesSection(AppSettings.currentFolder)) {
                                mem = db.getLastPage(nb);
                            }
                            if (mem == null) {
                                if (NoteRegistry.isTagKey(nb)) {
                                    // When the current book is a tag key, the new page goes under
                                    // ##all, and the folder becomes ##notes/##all.
                                    nb = "##all";
                                }
                                mem = db.createPage(editor, nb, null, 0);
                            }
                            AppSettings.currentFolder = "##notes/" + nb;
                        }
                        editor.openPage(mem, 0L, -1, null, -1, false, true);
                        return;
                    }
                }
                editor.openPage(mem, 0L, -1, null, -1, false, true);
            }
        }
    }
}
