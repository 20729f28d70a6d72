/*
 * Imports an already extracted note directory in one background run, and a marker file makes it a
 * one-time operation. It loads the header from pref and the page records from idx.fn, then builds
 * one NoteEntry per record, keyed by timestamp. Holding the sync-state and registry locks, it
 * imports each page, registers its folder and saves the book and the sync state. run executes that
 * work through the Task interface. onResult then reports the outcome using the first imported page
 * path, or the last destPath if no page was imported.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.notefile.NoteHeader;
import com.selrara.fiinote.notefile.PageRecord;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Imports an already extracted FreeNote directory into a notebook.
 * A {@code .fiinote_import} marker file keeps the directory from being imported twice.
 */
final class FolderImportTask implements Task {
    /**
     * Directory that must contain pref, idx.fn and the page files that importPage reads.
     */
    final File dir;
    final Context context;
    final NotebookManager book;
    /**
     * Starts as the Unfiled folder and is overwritten for every record and every imported page, so
     * onResult's fallback shows the last folder touched.
     */
    String destPath;
    /**
     * Path of the first page that imported successfully; it stays null when no page imported.
     */
    String resultPath;

    FolderImportTask(File dir, Context context, NotebookManager book) {
        this.dir = dir;
        this.context = context;
        this.book = book;
        this.destPath = "##FreeNote/Unfiled";
        this.resultPath = null;
    }

    @Override
    public Object run() {
        return importDirectory();
    }

    @Override
    public void onResult(Object result) {
        final Boolean ok = (Boolean) result;
        // The page's own folder is shown only when a page was imported and the book still finds
        // its entry; otherwise the book prefix plus the last destPath is shown.
        if (this.resultPath != null) {
            NoteEntry e = book.getPage(this.resultPath);
            if (e != null) {
                ImportResultDisplayer.showSaveResult(context, ok,
                        this.resultPath, e.folder, true, false, false);
                return;
            }
        }
        ImportResultDisplayer.showSaveResult(context, ok, this.resultPath,
                book.getPrefix() + this.destPath, true, false, false);
    }

    private Boolean importDirectory() {
        try {
            File markerFile = new File(dir, ".fiinote_import");
            // createNewFile returns false when the marker already exists, so a second run returns
            // false before reading anything. The marker is created first and is left behind even
            // if a later step fails.
            if (!markerFile.createNewFile()) return false;

            NoteHeader header = NoteHeader.load(new File(dir, "pref"));

            BufferedInputStream idxStream = new BufferedInputStream(
                    new FileInputStream(new File(dir, "idx.fn")), 512);
            try {
                LinkedList pages = NoteImporter.readPageRecords(idxStream);
                // Maps each record's timestamp to its new entry; a later record with the same
                // timestamp replaces the earlier entry.
                HashMap noteEntries = new HashMap();

                // First pass only builds entries with fresh random ids and writes nothing, because
                // importPage later receives the whole map.
                for (Iterator it = pages.iterator(); it.hasNext();) {
                    PageRecord ri = (PageRecord) it.next();
                    destPath = "##FreeNote/"
                            + CommonUtils.sanitizeName(NoteImporter
                                    .categoryName(header, ri.pageType, context));
                    NoteEntry ne = new NoteEntry(book.getPrefix()
                            + destPath, NoteEntry.randomId(), null);
                    ri.applyTo(ne);
                    noteEntries.put(ri.timestamp, ne);
                }

                // Checked after the loop, so an empty index returns false with the marker already
                // written.
                if (pages.isEmpty()) return false;
                SyncState syncState = SyncState.getInstance();
                if (syncState == null) return false;

                // Takes the sync-state lock, then the registry lock; code elsewhere that takes
                // both in the opposite order could deadlock against this.
                synchronized (syncState.lock) {
                    synchronized (NoteRegistry.lock) {
                        for (Iterator it = pages.iterator(); it.hasNext();) {
                            PageRecord ri = (PageRecord) it.next();
                            String path = NoteImporter.importPage(context, ri,
                                    noteEntries, dir, header);
                            if (path != null) {
                                NoteEntry ne = (NoteEntry) noteEntries
                                        .get(ri.timestamp);
                                if (ne != null)
                                    this.destPath = NoteRegistry.stripSection(ne.folder);
                                // When addTag reports true and the book is not the trash store,
                                // the sync state gets a current-time folder stamp and is marked
                                // dirty.
                                if (book.addTag(this.destPath, 0, null)
                                        && book != NoteRegistry
                                                .getTrashStore()) {
                                    syncState.folderCount = System
                                            .currentTimeMillis();
                                    syncState.dirty = true;
                                }
                            }
                            // Only the first non-null page path is kept for the result display.
                            if (this.resultPath == null && path != null) {
                                this.resultPath = path;
                            }
                        }
                        // Renumbering, count invalidation and the book save happen only when at
                        // least one page was imported.
                        if (this.resultPath != null) {
                            book.renumberPages((NoteEntry) null);
                            book.invalidateCount();
                            book.saveAll(context);
                        }
                    }
                    // Runs even when nothing was imported, still under the sync-state lock.
                    syncState.save(false);
                }
                return true;
            } finally {
                try {
                    idxStream.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            return false;
        }
    }
}
