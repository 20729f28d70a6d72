/*
 * Imports a FreeNote zip archive into the notebook. It first extracts the archive into a fresh
 * temporary import directory. From there it follows the same steps as the directory import: read
 * pref and idx.fn, build entries keyed by timestamp, then import pages under the sync-state and
 * registry locks and save. Unlike the directory import, it writes no marker, so the same archive
 * can be imported again, and each run creates new entries with fresh ids.
 */
package com.selrara.fiinote.dialogs;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.ZipArchive;
import com.selrara.fiinote.notefile.NoteHeader;
import com.selrara.fiinote.notefile.PageRecord;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Reads path, book and context through the confirm listener that created it.
 */
final class ImportTask implements Task {
    final ImportConfirmListener parent;
    final TaskProgressDialog progress;

    String destPath;
    String resultPath;

    ImportTask(ImportConfirmListener parent, TaskProgressDialog progress) {
        this.parent = parent;
        this.progress = progress;
        // The initial target folder comes from the archive's file name with its extension stripped
        // and sanitized; it is shown only if no record replaces it.
        this.destPath = "##FreeNote/"
                + CommonUtils.sanitizeName(NoteRegistry
                        .stripExtension(parent.path));
        this.resultPath = null;
    }

    @Override
    public Object run() {
        return importInBackground();
    }

    @Override
    public void onResult(Object result) {
        final Boolean ok = (Boolean) result;

        // The result display prefers the imported page's own folder and falls back to the prefix
        // plus the last destPath.
        if (this.resultPath != null) {
            NoteEntry e = parent.book.getPage(this.resultPath);
            if (e != null) {
                ImportResultDisplayer.showSaveResult(parent.context, ok,
                        this.resultPath, e.folder, true, false, false);
                return;
            }
        }
        ImportResultDisplayer.showSaveResult(parent.context, ok, this.resultPath,
                parent.book.getPrefix() + this.destPath, true, false, false);
    }

    private Boolean importInBackground() {
        try {
            // The temporary import directory is deleted and recreated on every run, so files from
            // an earlier extraction can't mix in.
            File tmpDir = new File(PathUtils.getTempPath() + "import/");
            CommonUtils.deleteFileTree(tmpDir);
            tmpDir.mkdirs();
            CommonUtils.createNoMedia(PathUtils.getTempFile());

            // A null result from extraction ends the import as false; the progress dialog receives
            // extraction progress.
            if (ZipArchive.extractZip(
                    new FileInputStream(parent.path), tmpDir.getAbsolutePath(),
                    null, null, this.progress) == null) return false;

            NoteHeader header = NoteHeader.load(new File(tmpDir, "pref"));

            BufferedInputStream idxStream = new BufferedInputStream(
                    new FileInputStream(new File(tmpDir, "idx.fn")), 512);
            try {
                // Page records come from the extracted idx.fn; missing files raise an exception
                // that ends as false.
                LinkedList pages = NoteImporter.readPageRecords(idxStream);
                HashMap noteEntries = new HashMap();

                // First pass only builds entries, replacing destPath each time with the record's
                // category folder.
                for (Iterator it = pages.iterator(); it.hasNext();) {
                    PageRecord ri = (PageRecord) it.next();
                    this.destPath = "##FreeNote/"
                            + CommonUtils.sanitizeName(NoteImporter
                                    .categoryName(header, ri.pageType,
                                            parent.context));
                    NoteEntry ne = new NoteEntry(parent.book.getPrefix()
                            + this.destPath, NoteEntry.randomId(), null);
                    ri.applyTo(ne);
                    noteEntries.put(ri.timestamp, ne);
                }

                // Checked after the loop, so an empty index returns false.
                if (pages.isEmpty()) return false;
                SyncState syncState = SyncState.getInstance();
                if (syncState == null) return false;

                // Lock order is the sync-state lock, then the registry lock, the same as in
                // FolderImportTask.
                synchronized (syncState.lock) {
                    synchronized (NoteRegistry.lock) {
                        for (Iterator it = pages.iterator(); it.hasNext();) {
                            PageRecord ri = (PageRecord) it.next();
                            String path = NoteImporter.importPage(parent.context, ri,
                                    noteEntries, tmpDir, header);
                            if (path != null) {
                                NoteEntry ne = (NoteEntry) noteEntries
                                        .get(ri.timestamp);
                                // The folder to register is the imported entry's folder without
                                // its section prefix.
                                if (ne != null)
                                    this.destPath = NoteRegistry.stripSection(ne.folder);
                                // A registered folder outside the trash store updates the sync
                                // state's folder stamp and dirty flag.
                                if (parent.book.addTag(this.destPath, 0, null)
                                        && parent.book != NoteRegistry
                                                .getTrashStore()) {
                                    syncState.folderCount = System
                                            .currentTimeMillis();
                                    syncState.dirty = true;
                                }
                            }
                            // Only the first successful page path is kept.
                            if (this.resultPath == null && path != null) {
                                this.resultPath = path;
                            }
                        }
                        // The book is renumbered and saved only if something was imported.
                        if (this.resultPath != null) {
                            parent.book.renumberPages((NoteEntry) null);
                            parent.book.invalidateCount();
                            parent.book.saveAll(parent.context);
                        }
                    }
                    // The sync state is saved even when no page imported.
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
