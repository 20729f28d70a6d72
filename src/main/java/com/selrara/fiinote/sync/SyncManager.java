/*
 * Reconciles the notes kept locally in a notes store and an archive store with the server's list
 * of synced notes and their attachment files. syncAll takes the token and recorded history from
 * the shared SyncState and posts a binary request. It keeps posting while the reply carries
 * continuation tokens and parses each reply into remote NoteSnapshot entries. For each entry it
 * picks an action by comparing creation ids and modified/accessed times with the local snapshot
 * and the history, then merges, downloads, uploads or deletes; syncPending does the same for the
 * one note open in the editor. Whenever these methods nest both locks, the SyncState lock is taken
 * first and NoteRegistry.lock inside it.
 */
package com.selrara.fiinote.sync;

import android.content.Context;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dispatch.ImageCache;
import com.selrara.fiinote.storage.notes.NoteSnapshot;
import com.selrara.fiinote.storage.notes.RecordList;
import com.selrara.fiinote.storage.notes.RecordTimes;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.sync.remote.ItemSyncer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public final class SyncManager extends SyncBase {
    /**
     * Remote entries keyed by title, in the order the server listed them; replies to continuation
     * requests are merged into one instance and then re-sorted.
     */
    private LinkedHashMap<String, NoteSnapshot> remoteEntries = new LinkedHashMap();
    /**
     * Filled only when parse is called with withNameSets; after the reconcile loop each name still
     * found locally is passed to uploadNoteContent with its second argument true.
     */
    private HashSet<String> removedNames = new HashSet();
    /**
     * Names passed to uploadNoteContent with their third argument true; a name in both sets is
     * handled once, by the removedNames loop.
     */
    private HashSet<String> updatedNames = new HashSet();
    /**
     * Continuation tokens echoed back in the next request; a reply with either one non-null means
     * the listing is not finished.
     */
    private String tokenA;
    private String tokenB;

    /**
     * Sets only the status, so an error result carries no entries and no tokens; parse also uses
     * it to start an empty result it then fills.
     */
    private SyncManager(int status) {
        this.status = status;
    }

    /**
     * Spreads 70 percentage points over total items, so starting from 10 the bar moves toward 80.
     * With total 7 each call adds 10 (10, 20, ... 80), and the dialog is updated only while the
     * value stays below 80. With no dialog the value is returned unchanged.
     */
    private static float advanceProgress(TaskProgressDialog<?> progressDialog, float progress, int total) {
        if (progressDialog != null) {
            progress += 70.0F / (float) total;
            if (progress < 80.0F) {
                progressDialog.setProgress((int) progress);
            }
        }

        return progress;
    }

    /**
     * Returns 4 when the state, a store or a valid token is missing or the check blocks, a server
     * or sub-call status on failure, 998 when some attachment transfer was left pending, -1 when
     * no entry needed work, and 0 otherwise. fullSync forces a full listing, and buffer is scratch
     * space for number encoding.
     */
    public static int syncAll(SyncThread syncThread, SyncSettings request, TaskProgressDialog<?> progressDialog, byte[] buffer, SyncCheck check, boolean fullSync) {
        SyncState state = SyncState.getInstance();
        if (state == null) {
            AppSettings.userList.report(27);
            return 4;
        }

        // Request flags: bit 1 sends the last revision, bit 4 the titles of the changed notes.
        int flags = 1;
        // Notes whose titles may be announced and which are uploaded after the loop if the server
        // did not list them; archivePages collects archive pages for the attachment cleanup at the
        // end.
        LinkedHashMap<String, NoteSnapshot> localChanges = new LinkedHashMap<>();
        LinkedHashMap<String, NoteSnapshot> archivePages = new LinkedHashMap<>();
        // Set when state.canAdd(0) is false; it keeps the final cleanup of archive attachment
        // folders from running.
        boolean restricted = false;
        // Read with a null Context; it picks how archive changes are collected, and its negation
        // is passed to syncEntry as includeArchived.
        boolean cloudSync = AppSettings.getInstance((Context) null).cloudSync;
        // Recorded names with no page in either store; they are sent to the server and removed
        // from the state at the end if still absent.
        HashSet<String> orphanNames = new HashSet<>();
        String token;
        String payload;
        long lastRevision;
        boolean pagesMerged;
        SyncManager result;
        // Token, payload and last revision are captured under the state lock so the request uses
        // consistent values; the network exchange happens after the lock is released.
        synchronized (state.lock) {
            token = state.token;
            payload = state.getPayload();
            // 2592000000 ms are 30 days.
            if (token == null || state.isExpired(2592000000L)) {
                AppSettings.userList.report(28);
                return 4;
            }

            NotebookManager notesStore = NoteRegistry.getNotesStore();
            if (notesStore == null) {
                return 4;
            }

            NotebookManager archiveStore = NoteRegistry.getArchiveStore();
            if (archiveStore == null) {
                return 4;
            }

            // A zero createdTime means nothing was synced yet, which leads to the full branch just
            // as fullSync does.
            lastRevision = state.createdTime;
            if (lastRevision != 0L && !fullSync) {
                // When allowed, flags becomes 3, adding bit 2 to the revision bit; otherwise flags
                // stays 1, which still sends the revision, and restricted is set.
                if (state.canAdd(0)) {
                    flags = 3;
                } else {
                    restricted = true;
                }

                synchronized (NoteRegistry.lock) {
                    notesStore.collectPagesForSync(state, localChanges, false);
                    if (cloudSync) {
                        archiveStore.collectChangedPages(state, localChanges);
                    } else {
                        archiveStore.collectPagesForSync(state, localChanges, true);
                    }

                    // More than 50 changed pages give up the incremental request: with 51 changes,
                    // flags drops to 0 so neither the revision nor titles are sent, and every page
                    // becomes a local change.
                    if (localChanges.size() > 50) {
                        flags = 0;
                        localChanges.clear();
                        notesStore.collectAllPages(localChanges);
                        archiveStore.collectPagesInto(localChanges, archivePages);
                    } else {
                        // allPages is filled only so archivePages is populated; its contents are
                        // otherwise not used.
                        LinkedHashMap<String, NoteSnapshot> allPages = new LinkedHashMap<>();
                        notesStore.collectAllPages(allPages);
                        archiveStore.collectPagesInto(allPages, archivePages);
                        if (!localChanges.isEmpty()) {
                            flags |= 4;
                        }
                    }

                    // A recorded name is an orphan when neither store has a page for it.
                    for (String name : state.entries.keySet()) {
                        if (notesStore.getPage(name) == null && archiveStore.getPage(name) == null) {
                            orphanNames.add(name);
                        }
                    }
                }
            } else {
                // Full listing: every page is a local change, and flags 0 sends neither a revision
                // nor a title list.
                synchronized (NoteRegistry.lock) {
                    notesStore.collectAllPages(localChanges);
                    archiveStore.collectPagesInto(localChanges, archivePages);
                    for (String name : state.entries.keySet()) {
                        if (notesStore.getPage(name) == null && archiveStore.getPage(name) == null) {
                            orphanNames.add(name);
                        }
                    }

                    restricted = false;
                    flags = 0;
                }
            }

            pagesMerged = false;
            result = null;
        }

        // Repeat the request while the server answers with continuation tokens.
        while (true) {
            // Request layout: a zero byte, token, payload, the flags byte, the revision when bit 1
            // is set, the count and titles when bit 4 is set, the orphan count and names, both
            // continuation tokens (null before the first reply) and request.token.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            try {
                stream.write(0);
                CommonUtils.writeByteString(stream, token);
                CommonUtils.writeByteString(stream, payload);
                stream.write(flags);
                if (1 == (flags & 1)) {
                    CommonUtils.writeLong(stream, lastRevision, buffer);
                }

                if (4 == (flags & 4)) {
                    CommonUtils.writeUnsignedShort(stream, localChanges.size(), buffer);
                    for (NoteSnapshot note : localChanges.values()) {
                        CommonUtils.writeByteString(stream, note.title);
                    }
                }

                CommonUtils.writeUnsignedShort(stream, orphanNames.size(), buffer);
                for (String name : orphanNames) {
                    CommonUtils.writeByteString(stream, name);
                }

                CommonUtils.writeShortString(stream, result == null ? null : result.tokenA, buffer);
                CommonUtils.writeShortString(stream, result == null ? null : result.tokenB, buffer);
                CommonUtils.writeShortString(stream, request.token, buffer);
            } catch (IOException e) {
            }

            byte[] body = stream.toByteArray();
            // Name sets are parsed and version 3 makes parse read the continuation tokens.
            SyncManager response = parse(HttpClient.post(AppSettings.baseUrl + "/sync/lp23.jsp", body, check, HttpClient.DEFAULT_CONTENT_TYPE), true, 3);
            if (response.status != 0) {
                // The report carries the token and flags so a failed request can be told apart.
                AppSettings.userList.report(0, token + "," + flags);
                return response.status;
            }

            // First reply with continuation tokens: orphans are cleared so later requests do not
            // resend them, which also means no orphan is removed from the state at the end of this
            // run.
            if (result == null) {
                if (response.tokenA != null || response.tokenB != null) {
                    orphanNames.clear();
                    result = response;
                    continue;
                }

                result = response;
            } else {
                // Later replies replace the tokens and add their entries and names to the first
                // result; an entry with a title already present overwrites it.
                result.tokenA = response.tokenA;
                result.tokenB = response.tokenB;
                result.remoteEntries.putAll(response.remoteEntries);
                result.removedNames.addAll(response.removedNames);
                result.updatedNames.addAll(response.updatedNames);
                if (result.tokenA != null || result.tokenB != null) {
                    continue;
                }

                // Set only after at least one continuation round, the only case where the merged
                // entries are re-sorted.
                pagesMerged = true;
            }

            break;
        }

        if (pagesMerged) {
            // The sorted snapshots are put back keyed by title, so the loop below walks them in
            // SortKeyComparator order.
            NoteSnapshot[] sorted = result.remoteEntries.values().toArray(new NoteSnapshot[0]);
            Arrays.sort(sorted, new SortKeyComparator());
            result.remoteEntries.clear();
            for (NoteSnapshot note : sorted) {
                result.remoteEntries.put(note.title, note);
            }
        }

        // State and stores are looked up again after the network exchange rather than reusing the
        // ones read before the request.
        SyncState latest = SyncState.getInstance();
        if (latest == null) {
            return 4;
        }

        NotebookManager notesStore = NoteRegistry.getNotesStore();
        if (notesStore == null) {
            return 4;
        }

        NotebookManager archiveStore = NoteRegistry.getArchiveStore();
        if (archiveStore == null) {
            return 4;
        }

        // Starts true only with no orphans; every handled entry except an action-0 match clears
        // it.
        boolean nothingDone = orphanNames.isEmpty();
        // Counts the remote entries plus local changes the server did not list, matching the two
        // loops that advance progress; 3 remote entries and 2 local changes with one listed give
        // 4, so each step adds 17.5.
        int total = 0;
        if (progressDialog != null) {
            progressDialog.setProgress(10);
            total = result.remoteEntries.size();
            for (NoteSnapshot note : localChanges.values()) {
                if (!result.remoteEntries.containsKey(note.title)) {
                    ++total;
                }
            }
        }

        float progress = 10.0F;
        boolean sleepNext = false;
        boolean hasPending = false;
        int code;
        for (NoteSnapshot remote : result.remoteEntries.values()) {
            // After a locked entry removed a local note, waits 20 ms before handling the next
            // entry.
            if (sleepNext) {
                sleepNext = false;

                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                }
            }

            // The check is tested before each entry, so a block stops the run between entries with
            // 4.
            if (check != null && check.isBlocked()) {
                AppSettings.userList.report(29);
                return 4;
            }

            // Decide how the remote entry is reconciled with the local copy.
            NoteSnapshot local;
            // 0 means the history matches, 1 and 5 merge through SyncResult.syncNote (5 passes
            // true as its last flag), 2 uploads, 4 downloads and then uploads, 3 is settled below
            // by the note file's presence, and 6 deletes the remote page.
            int action;
            synchronized (latest.lock) {
                local = findItem(notesStore, archiveStore, remote.title);
                // No local page. A locked remote entry only has its cached page removed and moves
                // on.
                if (local == null) {
                    if (remote.isLocked) {
                        PageDelete.removePageCache(latest, remote, true);
                        progress = advanceProgress(progressDialog, progress, total);
                        nothingDone = false;
                        continue;
                    }

                    // Without history the remote note is merged in; history lacking remote.created
                    // also merges it and drops the name from the orphans; history containing
                    // remote.created leads to action 6.
                    RecordList records = latest.entries.get(remote.title);
                    if (records == null) {
                        action = 1;
                        nothingDone = false;
                    } else if (!records.containsId(remote.created)) {
                        orphanNames.remove(remote.title);
                        action = 1;
                        nothingDone = false;
                    } else {
                        action = 6;
                        nothingDone = false;
                    }
                } else {
                    // A local page exists, so the name is no longer an orphan.
                    orphanNames.remove(remote.title);
                    if (remote.isLocked) {
                        // The local note came from the locked remote entry when its created id
                        // equals the first record id. It is then deleted locally unless it has
                        // unsaved or unsynced changes, which abort the run with 4.
                        RecordTimes first = RecordList.firstRecord(latest.entries.get(remote.title));
                        if (first != null && local.created == first.id) {
                            if (isLocallyChanged(local.isNew ? archiveStore : notesStore, local)) {
                                AppSettings.userList.report(30);
                                return 4;
                            }

                            NoteRegistry.deleteNote(null, local.path, local.title, false);
                            PageDelete.removePageCache(latest, remote, true);
                            ImageCache.getInstance().evict(local.title);
                            if (progressDialog == null) {
                                syncThread.reloadNote(local.title);
                            } else {
                                progress = advanceProgress(progressDialog, progress, total);
                            }

                            sleepNext = true;
                            nothingDone = false;
                            continue;
                        }

                        // Locked remote entry whose first record does not match the local note:
                        // the local note is uploaded.
                        action = 2;
                        nothingDone = false;
                    } else {
                        RecordList records = latest.entries.get(remote.title);
                        RecordTimes first = RecordList.firstRecord(records);
                        // No history: equal times give 3; otherwise the newer modified time wins
                        // and accessed breaks ties. Local modified 200 vs remote 150 gives 4;
                        // equal modified with local accessed 90 vs remote 100 gives 5.
                        if (records == null) {
                            if (remote.modified == local.modified && remote.accessed == local.accessed) {
                                action = 3;
                                nothingDone = false;
                            } else if (local.modified > remote.modified) {
                                action = 4;
                                nothingDone = false;
                            } else if (local.modified < remote.modified) {
                                action = 5;
                                nothingDone = false;
                            } else if (local.accessed > remote.accessed) {
                                action = 4;
                                nothingDone = false;
                            } else {
                                action = 5;
                                nothingDone = false;
                            }
                        } else if (!records.containsId(remote.created)) {
                            // History lacks remote.created. The local note matching the first
                            // record's id merges; a remote time pair already in the history
                            // uploads; equal times give 3; local times equal to the first record's
                            // start and end merge; otherwise times decide as above.
                            if (first != null && local.created == first.id) {
                                action = 1;
                                nothingDone = false;
                            } else if (records.containsKey(remote.modified, remote.accessed)) {
                                action = 2;
                                nothingDone = false;
                            } else if (remote.modified == local.modified && remote.accessed == local.accessed) {
                                action = 3;
                                nothingDone = false;
                            } else if (first != null && local.modified == first.startTime && local.accessed == first.endTime) {
                                action = 1;
                                nothingDone = false;
                            } else if (local.modified > remote.modified) {
                                action = 4;
                                nothingDone = false;
                            } else if (local.modified < remote.modified) {
                                action = 5;
                                nothingDone = false;
                            } else if (local.accessed > remote.accessed) {
                                action = 4;
                                nothingDone = false;
                            } else {
                                action = 5;
                                nothingDone = false;
                            }
                        } else if (first != null && local.created == first.id) {
                            action = 0;
                        } else {
                            action = 2;
                            nothingDone = false;
                        }
                    }
                }
            }

            // Settled outside the lock: an existing note file is uploaded as action 2, a missing
            // one is merged in as action 1.
            if (action == 3) {
                if (new File(NoteDocument.getNoteFile(local.path, local.title)).exists()) {
                    action = 2;
                } else {
                    action = 1;
                }
            }

            if (action != 2 && action != 4) {
                if (action != 1 && action != 5) {
                    if (action == 6) {
                        // Action 6 removes the remote page; any nonzero code aborts the run.
                        code = PageDelete.deletePage(remote, buffer, check, true);
                        if (code != 0) {
                            AppSettings.userList.report(6);
                            return code;
                        }
                    } else {
                        synchronized (latest.lock) {
                            // Action 0 only raises createdTime to the entry's id, so the next
                            // incremental request starts from the highest id seen; the state is
                            // marked dirty, not saved here.
                            if (latest.createdTime < remote.id) {
                                latest.createdTime = remote.id;
                                latest.dirty = true;
                            }
                        }

                        // When both sides are shared, attachment files are not synced.
                        if (remote.isShared && local.isShared) {
                            progress = advanceProgress(progressDialog, progress, total);
                            continue;
                        }

                        // Attachment sync; 998 marks the run pending and goes on, any other
                        // nonzero code aborts.
                        code = syncEntry(token, payload, latest, local.isNew ? archiveStore : notesStore, local, remote, buffer, check, !cloudSync);
                        if (code != 0) {
                            if (code != 998) {
                                AppSettings.userList.report(7);
                                return code;
                            }

                            hasPending = true;
                        }
                    }
                } else {
                    // Merges the remote note into the local one; a nonzero status aborts the run.
                    SyncResult merge = SyncResult.syncNote(request, remote, local, buffer, check, true, action == 5);
                    if (merge.status != 0) {
                        AppSettings.userList.report(4);
                        return merge.status;
                    }

                    AppSettings.localChanged = true;
                    NoteSnapshot mergedNote = merge.note;
                    // With no merged note, or with both sides shared, attachment sync is skipped
                    // and only the view is reloaded or progress advanced.
                    if (mergedNote == null || remote.isShared && mergedNote.isShared) {
                        if (progressDialog == null) {
                            syncThread.reloadNote(remote.title);
                            continue;
                        }

                        progress = advanceProgress(progressDialog, progress, total);
                        continue;
                    }

                    // The merged note's attachments go to the store chosen by the remote entry's
                    // isNew flag.
                    code = syncEntry(token, payload, latest, remote.isNew ? archiveStore : notesStore, mergedNote, remote, buffer, check, !cloudSync);
                    if (progressDialog == null) {
                        syncThread.reloadNote(mergedNote.title);
                    }

                    if (code != 0) {
                        if (code != 998) {
                            AppSettings.userList.report(5);
                            return code;
                        }

                        hasPending = true;
                    }
                }
            } else {
                if (action == 4) {
                    // Action 4 first runs SyncResult.sync; a failure reports the title with its
                    // status.
                    SyncResult download = SyncResult.sync(remote, local, buffer, check);
                    if (download.status != 0) {
                        AppSettings.userList.report(1, remote.title + "_" + download.status);
                        return download.status;
                    }

                    // When a note came back, missing attachments are fetched unless it is shared
                    // or has no labels, a history snapshot is saved and the index entry is marked
                    // hidden.
                    if (download.note != null) {
                        if (!download.note.isShared && download.note.labels != null) {
                            downloadMissingFiles(token, payload, download.note, remote, check);
                        }

                        download.document.saveHistorySnapshot();
                        synchronized (NoteRegistry.lock) {
                            NotebookManager store = NoteRegistry.storeOf(local.path);
                            NoteEntry entry = store.getPage(local.title);
                            if (entry != null) {
                                entry.isHidden = true;
                                store.saveIndexFile();
                            }
                        }

                        if (progressDialog == null) {
                            syncThread.reloadNote(local.title);
                        }
                    }
                }

                // Actions 2 and 4 both upload the local note; code 5 skips the rest of this entry,
                // progress included.
                code = ItemSyncer.uploadNote(local, remote, buffer, check, true);
                if (code == 5) {
                    continue;
                }

                if (code != 0) {
                    AppSettings.userList.report(2);
                    return code;
                }

                if (remote.isShared && local.isShared) {
                    progress = advanceProgress(progressDialog, progress, total);
                    continue;
                }

                // Attachments are synced only after a successful upload and unless both sides are
                // shared.
                code = syncEntry(token, payload, latest, local.isNew ? archiveStore : notesStore, local, remote, buffer, check, !cloudSync);
                if (code != 0) {
                    if (code != 998) {
                        AppSettings.userList.report(3);
                        return code;
                    }

                    hasPending = true;
                }
            }

            progress = advanceProgress(progressDialog, progress, total);
        }

        // Orphans are checked again under the registry lock, after the network exchange, and only
        // names still absent from both stores leave the history; the state is saved once.
        if (!orphanNames.isEmpty()) {
            synchronized (latest.lock) {
                boolean removed = false;
                synchronized (NoteRegistry.lock) {
                    for (String name : orphanNames) {
                        if (notesStore.getPage(name) == null && archiveStore.getPage(name) == null) {
                            latest.entries.remove(name);
                            removed = true;
                        }
                    }
                }

                if (removed) {
                    latest.save(true);
                }
            }
        }

        // Page entries are reordered by the server's groups; the stored times change only when
        // they differ from the request's time.
        if (request.hasPageFiles) {
            relinkEntries(request.pageFiles, NoteRegistry.getNotesStore());
            synchronized (latest.lock) {
                if (latest.fileCount != request.pageFilesTime) {
                    // With no local change pending, the change time moves with the synced time;
                    // otherwise only the synced time changes.
                    if (latest.fileCount == latest.totalBytes) {
                        latest.totalBytes = latest.fileCount = request.pageFilesTime;
                    } else {
                        latest.fileCount = request.pageFilesTime;
                    }

                    latest.save(true);
                }
            }
        }

        // Same pattern for tag files. With syncInterval and nextSyncTime both 100 and a request
        // time of 150, both become 150; with nextSyncTime 120 only syncInterval changes.
        if (request.hasTagFiles) {
            relinkEntries(request.tagFiles, NoteRegistry.getArchiveStore());
            synchronized (latest.lock) {
                if (latest.syncInterval != request.tagFilesTime) {
                    if (latest.syncInterval == latest.nextSyncTime) {
                        latest.nextSyncTime = latest.syncInterval = request.tagFilesTime;
                    } else {
                        latest.syncInterval = request.tagFilesTime;
                    }

                    latest.save(true);
                }
            }
        }

        // Tags are refreshed after the entries were moved and merged.
        synchronized (NoteRegistry.lock) {
            notesStore.refreshTags();
            archiveStore.refreshTags();
        }

        // Upload local changes the server did not list.
        for (NoteSnapshot note : localChanges.values()) {
            if (!result.remoteEntries.containsKey(note.title)) {
                // Uploaded with no remote entry; code 5 skips the entry without advancing progress
                // but still counts as work done.
                code = ItemSyncer.uploadNote(note, null, buffer, check, false);
                if (code != 5) {
                    if (code != 0) {
                        AppSettings.userList.report(8);
                        return code;
                    }

                    // A note with no attachment names needs no attachment sync.
                    if (note.labels.length == 0) {
                        progress = advanceProgress(progressDialog, progress, total);
                        nothingDone = false;
                        continue;
                    }

                    // A 998 here marks the run pending and the loop goes on with the next note.
                    code = syncEntry(token, payload, latest, note.isNew ? archiveStore : notesStore, note, null, buffer, check, !cloudSync);
                    if (code != 0) {
                        if (code != 998) {
                            AppSettings.userList.report(9);
                            return code;
                        }

                        hasPending = true;
                    }

                    progress = advanceProgress(progressDialog, progress, total);
                    nothingDone = false;
                } else {
                    nothingDone = false;
                }
            }
        }

        // Each name is looked up under the state lock; a missing note is skipped and the upload
        // result is not checked.
        for (String name : result.removedNames) {
            synchronized (latest.lock) {
                NoteSnapshot note = findItem(notesStore, archiveStore, name);
                if (note != null) {
                    ItemSyncer.uploadNoteContent(note, true, result.updatedNames.contains(name), buffer, check);
                }
            }
        }

        for (String name : result.updatedNames) {
            if (!result.removedNames.contains(name)) {
                synchronized (latest.lock) {
                    NoteSnapshot note = findItem(notesStore, archiveStore, name);
                    if (note != null) {
                        ItemSyncer.uploadNoteContent(note, false, true, buffer, check);
                    }
                }
            }
        }

        // Runs only with cloud sync on, nothing pending and no restriction: attachment folders of
        // archive pages are deleted, except the note open in the editor, and their entries marked
        // not visible.
        if (cloudSync && !hasPending && !restricted && !archivePages.isEmpty()) {
            NoteDocument editor = AppSettings.editorState;
            boolean changed = false;
            for (NoteSnapshot page : archivePages.values()) {
                if (editor != null && editor.noteName.equals(page.title)) {
                    continue;
                }

                File dir = new File(NoteDocument.getAttachmentDir(page.path, page.title));
                if (dir.isDirectory()) {
                    NoteEntry entry = archiveStore.getPage(page.title);
                    if (entry != null && entry.visible) {
                        entry.visible = false;
                        changed = true;
                    }

                    CommonUtils.deleteFileTree(dir);
                }
            }

            if (changed) {
                // The index is saved once, only if an entry changed.
                archiveStore.saveIndexFile();
            }
        }

        // 998 wins over -1 and 0, so a pending transfer is reported even when other work
        // succeeded.
        return hasPending ? 998 : nothingDone ? -1 : 0;
    }

    /**
     * Syncs only the note open in the editor, and only when its name is noteName and it is not in
     * the trash; otherwise it returns 4. progressDialog must be non-null, as it is used without a
     * check, and includeArchived is passed through to syncEntry.
     */
    public static int syncPending(SyncThread syncThread, String noteName, TaskProgressDialog<?> progressDialog, byte[] buffer, SyncCheck check, boolean includeArchived) {
        SyncState state = SyncState.getInstance();
        if (state == null) {
            return 4;
        }

        String token;
        String payload;
        NoteSnapshot local;
        Object lock = state.lock;
        synchronized (lock) {
            NoteDocument editor = AppSettings.editorState;
            token = state.token;
            payload = state.getPayload();
            if (editor == null || !noteName.equals(editor.noteName) || NoteRegistry.isTrashSection(editor.category) || token == null || state.isExpired(2592000000L)) {
                return 4;
            }

            synchronized (NoteRegistry.lock) {
                NoteEntry entry = NoteRegistry.storeOf(editor.category).getPage(editor.noteName);
                if (entry == null) {
                    return 4;
                }

                // The snapshot is flagged as archived when the entry's folder is an archive
                // section, which later picks the store for attachment sync.
                local = new NoteSnapshot(entry, NoteRegistry.isArchiveSection(entry.folder));
            }
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            stream.write(0);
            CommonUtils.writeByteString(stream, token);
            CommonUtils.writeByteString(stream, payload);
            // Flags 4 alone: one title and zero orphans, with no revision and no continuation
            // tokens; parse reads neither name sets nor tokens (version 2).
            stream.write(4);
            CommonUtils.writeUnsignedShort(stream, 1, buffer);
            CommonUtils.writeByteString(stream, local.title);
            CommonUtils.writeUnsignedShort(stream, 0, buffer);
        } catch (IOException e) {
        }

        byte[] body = stream.toByteArray();
        SyncManager response = parse(HttpClient.post(AppSettings.baseUrl + "/sync/lp12.jsp", body, check, HttpClient.DEFAULT_CONTENT_TYPE), false, 2);
        if (response.status != 0) {
            return response.status;
        }

        SyncState current = SyncState.getInstance();
        if (current == null) {
            return 4;
        }

        NotebookManager notesStore = NoteRegistry.getNotesStore();
        if (notesStore == null) {
            return 4;
        }

        NotebookManager archiveStore = NoteRegistry.getArchiveStore();
        if (archiveStore == null) {
            return 4;
        }

        progressDialog.setProgress(10);
        int result;
        if (!response.remoteEntries.isEmpty()) {
            // Only the first listed entry is used.
            NoteSnapshot remote = response.remoteEntries.values().iterator().next();
            int action;
            synchronized (current.lock) {
                if (remote.isLocked) {
                    RecordTimes first = RecordList.firstRecord(current.entries.get(remote.title));
                    if (first != null && local.created == first.id) {
                        NoteDocument editor = AppSettings.editorState;
                        // A locked entry matching the first record deletes the local note only if
                        // the editor still shows it with nothing to save; otherwise 4 is returned.
                        if (editor == null || !editor.noteName.equals(local.title) || editor.needsSave(false)) {
                            return 4;
                        }

                        NoteRegistry.deleteNote(null, local.path, local.title, false);
                        PageDelete.removePageCache(current, remote, false);
                        ImageCache.getInstance().evict(local.title);
                        syncThread.reloadNote(local.title);
                        // Action 7 reaches the final else branch below and yields 0.
                        action = 7;
                    } else {
                        action = 2;
                    }
                } else {
                    // Same decision table as in syncAll, without touching the orphans or
                    // nothingDone.
                    RecordList records = current.entries.get(remote.title);
                    RecordTimes first = RecordList.firstRecord(records);
                    if (records == null) {
                        if (remote.modified == local.modified && remote.accessed == local.accessed) {
                            action = 3;
                        } else if (local.modified > remote.modified) {
                            action = 4;
                        } else if (local.modified < remote.modified) {
                            action = 5;
                        } else if (local.accessed > remote.accessed) {
                            action = 4;
                        } else {
                            action = 5;
                        }
                    } else if (!records.containsId(remote.created)) {
                        if (first != null && local.created == first.id) {
                            action = 1;
                        } else if (records.containsKey(remote.modified, remote.accessed)) {
                            action = 2;
                        } else if (remote.modified == local.modified && remote.accessed == local.accessed) {
                            action = 3;
                        } else if (first != null && local.modified == first.startTime && local.accessed == first.endTime) {
                            action = 1;
                        } else if (local.modified > remote.modified) {
                            action = 4;
                        } else if (local.modified < remote.modified) {
                            action = 5;
                        } else if (local.accessed > remote.accessed) {
                            action = 4;
                        } else {
                            action = 5;
                        }
                    } else if (first != null && local.created == first.id) {
                        action = 0;
                    } else {
                        action = 2;
                    }
                }
            }

            if (action == 3) {
                if (new File(NoteDocument.getNoteFile(local.path, local.title)).exists()) {
                    action = 2;
                } else {
                    action = 1;
                }
            }

            if (action != 2 && action != 4) {
                if (action != 1 && action != 5) {
                    if (action == 6) {
                        result = PageDelete.deletePage(remote, buffer, check, false);
                        progressDialog.setProgress(50);
                    } else if (action == 0) {
                        progressDialog.setProgress(50);
                        // Action 0 syncs attachments unless both sides are shared.
                        result = remote.isShared && local.isShared ? 0 : syncEntry(token, payload, current, local.isNew ? archiveStore : notesStore, local, remote, buffer, check, includeArchived);
                    } else {
                        progressDialog.setProgress(50);
                        result = 0;
                    }
                } else {
                    // Merged with a null request and false as the sixth argument, unlike syncAll.
                    SyncResult merge = SyncResult.syncNote(null, remote, local, buffer, check, false, action == 5);
                    progressDialog.setProgress(50);
                    if (merge.status != 0) {
                        result = merge.status;
                    } else {
                        NoteSnapshot mergedNote = merge.note;
                        // Attachment sync runs only for a merged note that is not shared on both
                        // sides; otherwise the merge status, which is 0 here, is the result.
                        if (mergedNote != null && (!remote.isShared || !mergedNote.isShared)) {
                            result = syncEntry(token, payload, current, remote.isNew ? archiveStore : notesStore, mergedNote, remote, buffer, check, includeArchived);
                            syncThread.reloadNote(mergedNote.title);
                        } else {
                            syncThread.reloadNote(remote.title);
                            result = merge.status;
                        }
                    }
                }
            } else {
                // Unlike syncAll, action 4 is not preceded by a download here: both 2 and 4 just
                // upload and then sync attachments.
                int code = ItemSyncer.uploadNote(local, remote, buffer, check, false);
                progressDialog.setProgress(50);
                result = code != 0 ? code
                        : remote.isShared && local.isShared ? code : syncEntry(token, payload, current, local.isNew ? archiveStore : notesStore, local, remote, buffer, check, includeArchived);
            }
        } else {
            // The server listed nothing, so the note is uploaded as new and all its attachments
            // follow.
            int code = ItemSyncer.uploadNote(local, null, buffer, check, false);
            progressDialog.setProgress(50);
            result = code != 0 ? code : syncEntry(token, payload, current, local.isNew ? archiveStore : notesStore, local, null, buffer, check, includeArchived);
        }

        return result;
    }

    /**
     * Brings one note's attachment files in line with the remote listing. Returns 4 when labels
     * must be rebuilt but the index entry is gone or out of date, a failing request's status, 998
     * when a chunk upload is left pending, and 0 otherwise.
     */
    private static int syncEntry(String token, String payload, SyncState state, NotebookManager store, NoteSnapshot note, NoteSnapshot remote, byte[] buffer, SyncCheck check, boolean includeArchived) {
        boolean pending = false;
        // Missing labels are rebuilt from the files the note file references, or an empty array
        // when the file cannot be read, all under both locks.
        if (note.labels == null) {
            synchronized (state.lock) {
                synchronized (NoteRegistry.lock) {
                    NoteEntry entry = NoteRegistry.storeOf(note.path).getPage(note.title);
                    // The entry's syncTime must equal the snapshot's created value; the report
                    // appends whether the entry was missing.
                    if (entry == null || entry.syncTime != note.created) {
                        AppSettings.userList.report(31, note.title + (entry == null));
                        return 4;
                    }
                }

                NoteDocument document = NoteDocument.readNoteFile(note.path, note.title, new File(NoteDocument.getNoteFile(note.path, note.title)), -1, false);
                if (document == null) {
                    note.labels = new String[0];
                } else {
                    HashSet<String> files = new HashSet<>();
                    document.collectFiles(files, false, null, true);
                    note.labels = files.toArray(new String[0]);
                }
            }
        }

        String dir = NoteDocument.getAttachmentDir(note.path, note.title);
        // With an unlocked remote listing, files are compared by name in both directions.
        if (remote != null && !remote.isLocked) {
            HashSet<String> localFiles = new HashSet<>();
            for (String name : note.labels) {
                localFiles.add(name);
            }

            HashSet<String> remoteFiles = new HashSet<>();
            for (String name : remote.labels) {
                remoteFiles.add(name);
            }

            LinkedList<String> staleFiles = new LinkedList<>();
            // A file both sides know but missing on disk is downloaded by its remote key, only
            // when its canonical path stays in the note's folder; archived notes are skipped
            // unless includeArchived is set. Remote-only names are collected as stale.
            for (String name : remote.labels) {
                if (localFiles.contains(name)) {
                    File file = new File(dir + name);
                    if (!file.exists() && isInsideDir(dir, file)) {
                        String fileKey = remote.properties.get(name);
                        if (fileKey != null && (includeArchived || !note.isNew)) {
                            HttpClient.download(AppSettings.baseUrl + "/sync/download2.jsp", file, check, SyncResult.buildDownloadRequest(token, payload, remote.title, fileKey, 2), HttpClient.DEFAULT_CONTENT_TYPE);
                        }
                    }
                } else {
                    staleFiles.add(name);
                }
            }

            // Stale remote files go in one request, and its timestamp becomes the revision used by
            // the following uploads.
            if (staleFiles.size() > 0) {
                RemoteTimeQuery query = RemoteTimeQuery.deleteAttachments(remote.title, remote.created, remote.revision, staleFiles.toArray(new String[0]), buffer, check);
                if (query.status != 0) {
                    AppSettings.userList.report(18, remote.title + "_" + query.status);
                    return query.status;
                }

                remote.revision = query.timestamp;
            }

            // complete stays true only if every referenced file exists; local files the server
            // lacks are uploaded in chunks when at most Integer.MAX_VALUE bytes, each success
            // chaining remote.revision to the new fileId.
            boolean complete = true;
            for (String name : note.labels) {
                File file = new File(dir + name);
                if (!file.exists()) {
                    complete = false;
                } else if (!remoteFiles.contains(name) && file.length() <= 2147483647L) {
                    ChunkTransfer transfer = ChunkTransfer.upload(file, note.title, note.created, remote.revision, name, buffer, check);
                    if (transfer.status != 0) {
                        if (transfer.status != 998) {
                            AppSettings.userList.report(19, note.title + "_" + transfer.status);
                            return transfer.status;
                        }

                        pending = true;
                    } else {
                        remote.revision = transfer.fileId;
                    }
                }
            }

            // Attachments in the folder that are not in localFiles are marked unused.
            NoteDocument.markUnusedAttachments(dir, localFiles, false);
            synchronized (NoteRegistry.lock) {
                NoteEntry entry = store.getPage(note.title);
                // The entry's visible flag mirrors completeness, and the index is saved only when
                // it changes.
                if (entry != null && entry.visible != complete) {
                    entry.visible = complete;
                    store.saveIndexFile();
                }
            }

            // Server-side cleanup needs the complete label list, so it is skipped when shared or
            // any upload is pending.
            if (!remote.isShared && !pending) {
                ServerCleanup.cleanup(note.title, note.created, note.labels, buffer, check);
            }
        } else {
            // No usable remote listing: every existing file is uploaded, the first with revision 0
            // and each next one chained on the previous fileId.
            long revision = 0L;
            pending = false;
            for (String name : note.labels) {
                File file = new File(dir + name);
                if (file.exists() && file.length() <= 2147483647L) {
                    ChunkTransfer transfer = ChunkTransfer.upload(file, note.title, note.created, revision, name, buffer, check);
                    if (transfer.status != 0) {
                        if (transfer.status != 998) {
                            AppSettings.userList.report(17, note.title + "_" + transfer.status);
                            return transfer.status;
                        }

                        pending = true;
                    } else {
                        synchronized (state.lock) {
                            // Each successful upload copies the transfer's flags and chunk
                            // counters into the state and marks it dirty without saving.
                            state.majorVersion = transfer.flags;
                            state.maxSize = transfer.chunkIndex;
                            state.usedCount = transfer.chunkCount;
                            state.dirty = true;
                        }

                        revision = transfer.fileId;
                    }
                }
            }

            if (!pending) {
                ServerCleanup.cleanup(note.title, note.created, note.labels, buffer, check);
            }
        }

        return pending ? 998 : 0;
    }

    /**
     * The notes store is searched before the archive store; only a hit in the archive gives a
     * snapshot built with true.
     */
    private static NoteSnapshot findItem(NotebookManager notesStore, NotebookManager archiveStore, String name) {
        NoteSnapshot snapshot;
        synchronized (NoteRegistry.lock) {
            NoteEntry entry = notesStore.getPage(name);
            if (entry == null) {
                NoteEntry archived = archiveStore.getPage(name);
                if (archived == null) {
                    snapshot = null;
                } else {
                    snapshot = new NoteSnapshot(archived, true);
                }
            } else {
                snapshot = new NoteSnapshot(entry, false);
            }

            return snapshot;
        }
    }

    /**
     * Reply layout after the 3 skipped bytes: an entry count, then per entry a name, an id and a
     * bits byte, where bit 1 marks it locked. Unlocked entries add bit 4 for shared, a count of
     * (file key, file name) pairs and four longs: revision, created, modified, accessed. Name sets
     * and tokens may follow. A read error is printed and the partly filled result is returned with
     * status 0.
     */
    private static SyncManager parse(byte[] data, boolean withNameSets, int version) {
        int status = SyncBase.parseStatus(data);
        if (status != 0) {
            return new SyncManager(status);
        } else {
            byte[] buffer = new byte[8];
            ByteArrayInputStream stream = null;
            SyncManager parsed = new SyncManager(status);

            try {
                stream = new ByteArrayInputStream(data);
                stream.skip(3L);
                int count = CommonUtils.readUnsignedShort(stream, buffer);

                for (int i = 0; i < count; ++i) {
                    String name = CommonUtils.readShortString(stream);
                    NoteSnapshot note = new NoteSnapshot(name);
                    note.id = CommonUtils.readLong(stream, buffer);
                    int bits = stream.read();
                    if ((bits & 1) == 1) {
                        note.isLocked = true;
                    } else {
                        note.isLocked = false;
                    }

                    // Locked entries carry no files or times, so those fields keep whatever the
                    // constructor gave them.
                    if (!note.isLocked) {
                        note.isShared = (bits & 4) == 4;
                        short fileCount = CommonUtils.readShort(stream, buffer);

                        for (int j = 0; j < fileCount; ++j) {
                            String value = CommonUtils.readStringWithShortLength(stream, buffer);
                            String key = CommonUtils.readShortString(stream);
                            // Properties map each file name to its download key; labels are the
                            // file names.
                            note.properties.put(key, value);
                        }

                        note.labels = note.properties.keySet().toArray(new String[0]);
                        note.revision = CommonUtils.readLong(stream, buffer);
                        note.created = CommonUtils.readLong(stream, buffer);
                        note.modified = CommonUtils.readLong(stream, buffer);
                        note.accessed = CommonUtils.readLong(stream, buffer);
                    }

                    // A repeated name overwrites the earlier snapshot but keeps its first position
                    // in the map.
                    parsed.remoteEntries.put(name, note);
                }

                if (withNameSets) {
                    parsed.removedNames = CommonUtils.splitToSet(CommonUtils.readStringWithShortLength(stream, buffer));
                    parsed.updatedNames = CommonUtils.splitToSet(CommonUtils.readStringWithShortLength(stream, buffer));
                }

                if (version >= 3) {
                    parsed.tokenA = CommonUtils.readStringWithShortLength(stream, buffer);
                    parsed.tokenB = CommonUtils.readStringWithShortLength(stream, buffer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }
                }
            }

            return parsed;
        }
    }

    /**
     * The download half of syncEntry's comparison: it fetches files both sides know that are
     * missing on disk, with no includeArchived check and no uploads or deletions.
     */
    private static void downloadMissingFiles(String token, String payload, NoteSnapshot note, NoteSnapshot remote, SyncCheck check) {
        String dir = NoteDocument.getAttachmentDir(note.path, note.title);
        if (remote != null && !remote.isLocked) {
            HashSet<String> localFiles = new HashSet<>();
            for (String name : note.labels) {
                localFiles.add(name);
            }

            for (String name : remote.labels) {
                if (localFiles.contains(name)) {
                    File file = new File(dir + name);
                    if (!file.exists() && isInsideDir(dir, file)) {
                        String fileKey = remote.properties.get(name);
                        if (fileKey != null) {
                            HttpClient.download(AppSettings.baseUrl + "/sync/download2.jsp", file, check, SyncResult.buildDownloadRequest(token, payload, remote.title, fileKey, 2), HttpClient.DEFAULT_CONTENT_TYPE);
                        }
                    }
                }
            }

        }
    }

    /**
     * Compares canonical paths, appending a separator to the base so a folder named notes2 does
     * not count as inside notes. An IOException gives false, and the file is then skipped.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each group maps a date to names in order. Entries whose date equals the group key are taken
     * out of pageList and put back one after another; the first is added with add(entry, false),
     * each later one inserted after the previous. Missing or differently dated entries stay where
     * they are.
     */
    private static void relinkEntries(HashMap<Long, String[]> groups, NotebookManager store) {
        synchronized (NoteRegistry.lock) {
            boolean changed = false;
            for (Map.Entry<Long, String[]> group : groups.entrySet()) {
                long date = group.getKey().longValue();
                String[] names = group.getValue();
                NoteEntry[] entries = new NoteEntry[names.length];

                for (int i = 0; i < names.length; ++i) {
                    entries[i] = store.getPage(names[i]);
                    if (entries[i] != null) {
                        if (entries[i].date != date) {
                            entries[i] = null;
                        } else {
                            store.pageList.remove(entries[i]);
                            changed = true;
                        }
                    }
                }

                // Put the entries of the group back in their order, one after the other.
                NoteEntry previous = null;
                for (NoteEntry entry : entries) {
                    if (entry != null) {
                        if (previous == null) {
                            store.pageList.add(entry, false);
                        } else {
                            store.pageList.insertAfter(previous, entry);
                        }
                    } else {
                        // A skipped name keeps the previous entry as anchor, so for names a, b, c
                        // with b skipped, c is inserted right after a.
                        entry = previous;
                    }

                    previous = entry;
                }
            }

            if (changed) {
                store.saveIndexFile();
            }
        }
    }

    /**
     * A note counts as changed when the editor holds unsaved edits to it, its index entry is gone,
     * or the entry's syncTime differs from the snapshot's created value; a null snapshot is never
     * changed.
     */
    public static boolean isLocallyChanged(NotebookManager store, NoteSnapshot note) {
        if (note == null) {
            return false;
        } else {
            NoteDocument editor = AppSettings.editorState;
            if (editor != null && editor.noteName.equals(note.title) && editor.needsSave(false)) {
                return true;
            } else {
                synchronized (NoteRegistry.lock) {
                    NoteEntry entry = store.getPage(note.title);
                    return entry == null || entry.syncTime != note.created;
                }
            }
        }
    }
}
