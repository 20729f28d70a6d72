/*
 * Keeps the index of one notes folder in memory: a linked list of NoteEntry pages ordered by
 * ascending date (pageList), lookup maps by file name (pageMap) and by tag key (tagMap), and the
 * folder colour (viewMode). The index is saved to a binary "index.nti" file in the folder and to a
 * private cached copy, and read back under a shared file lock. indexModified and indexLength
 * detect when the file changed on disk, and that case, or an unreadable file, triggers a reread or
 * rebuild. Changing operations lock NoteRegistry.indexLock, update the list and maps, number pages
 * that share a day, save the index and stamp SyncState times for sync. Queries walk pageList to
 * filter, count, sort or serialise pages and tags, and cachedCount caches the page count until an
 * operation invalidates it.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.text.Layout;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.category.CategoryNode;
import com.selrara.fiinote.alarm2.Item;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.alarm2.SortedNoteList;
import com.selrara.fiinote.dispatch.ImageCache;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.storage.notes.NoteSnapshot;
import com.selrara.fiinote.storage.notes.RecordList;
import com.selrara.fiinote.storage.notes.RecordTimes;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.AlignmentStyle;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Callers read and write the public fields directly, and parseIndex replaces pageList, pageMap and
 * tagMap with new objects, so a reference taken before a reload keeps pointing at the old data.
 * The methods that stamp SyncState times take SyncState.lock before NoteRegistry.indexLock.
 */
public final class NotebookManager {
    /**
     * Filled by getTags with prefix plus path for each tag that has at least one counted page, and
     * cleared at the start of every getTags call.
     */
    public ArrayList<String> tagPaths;
    public final String folder;
    private final String prefix;
    /**
     * Set when the notes folder holds a ".notz" directory with a readable ".note" file whose name
     * has no entry in pageMap; checkOrphans, parseIndex (once initialized), rescanOrphans and
     * reset recompute or clear it.
     */
    public boolean hasOrphans;
    public HashMap<String,NoteEntry> pageMap;
    public HashMap<String,Item> tagMap;
    public SortedNoteList pageList;
    /**
     * Folder colour from the index header. 0 means NoteRegistry.colorOfSection(prefix), as
     * getDefaultMode resolves it, and parseIndex forces a nonzero value to full alpha.
     */
    public int viewMode;
    /**
     * Offset added to a sort key to mark ascending order: addOffset(2, true) gives 1002,
     * stripOffset(1002) gives back 2, and hasOffset(1002) is true.
     */
    private static int ORPHAN_BASE = 1000;
    /**
     * lastModified of index.nti at the last read or write, cut to whole seconds. File.lastModified
     * returns 0 for a missing file, so a stamp of 0 lets saveIndex write only when no index file
     * exists. Failures set the stamp to 0, which blocks saves until the file is reread or deleted.
     */
    private long indexModified;
    /**
     * File length at the last read or write. saveIndex compares it as well, because two writes
     * within the same second leave the truncated stamp equal.
     */
    private long indexLength;
    /**
     * Page count cache. -1 marks it stale, and getBookCount recounts through recalcCount whenever
     * the value is 0 or less.
     */
    protected int cachedCount;
    /**
     * Set of note file paths (from NoteDocument.getNoteFile) that pagesOnDay, recalcCount and
     * countUnindexed leave out of numbering and counts. Deleted pages are added to it when
     * findPage, findPreviousPage, getSortedPages, getLastPage or pagesOnDay pass over them.
     */
    protected final NameSetStore fileStore;
    /**
     * True from construction until initialize succeeds. While it is true, parseIndex skips the
     * orphan scan, the re-adding of the excluded page and the follow-up save; loadIndex clears it
     * before parsing a cached copy.
     */
    private boolean needsRebuild;
    /**
     * Drops the ascending offset if present: 1002 becomes 2, and 2 stays 2.
     */
    public static int stripOffset(int sortKey){
        return sortKey >= ORPHAN_BASE ? sortKey - ORPHAN_BASE : sortKey;
    }
    // the offset marks an ascending sort order
    private static int addOffset(int sortKey, boolean asc){
        // getTagLayout returns these combined keys and setTagLayout splits them back with
        // stripOffset and a >= ORPHAN_BASE test, so both sides depend on the same base.
        return sortKey + (asc ? ORPHAN_BASE : 0);
    }
    /**
     * Numbers (through version) the pages of one calendar day that still have version 0. Pages
     * with a style are skipped, deleted pages keep 0, and the rest are numbered after startIdx in
     * list order. Example: startIdx 2 with two unnumbered pages on that day gives them 3 and 4,
     * while a page already at 1 is left alone.
     */
    private void numberPagesOfDay(long date, int startIdx){
        // renumberPages and placePageOnDay pass -1 when no other live unstyled page of that day
        // has a number, and the page then keeps version 0.
        if(startIdx == -1) return;
        int dayNumber = startIdx;

        for(NoteEntry entry = (NoteEntry)this.pageList.head; entry != null; entry = (NoteEntry)entry.next){
            if(entry.date >= date && entry.style == null){
                // pageList is ordered by ascending date, so the first page at or past the next
                // midnight ends the walk.
                if(entry.date >= date + 24*60*60*1000) break;

                if(entry.version == 0 && !entry.isDeleted()){
                    dayNumber++;
                    entry.version = dayNumber;
                }
            }
        }
    }

    // Loads the index from the private cached copy, falling back to the index file
    private boolean loadIndex(Context context, File indexFile, NoteEntry excludePage){
        byte[] indexBytes;
        try {
            // The private copy is read first and without a file lock; null means it is missing or
            // could not be read.
            indexBytes = this.readCachedIndex(context);
            if(indexBytes == null){
                // Without a cached copy, the in-memory index is written out. saveIndex allows this
                // only while the on-disk file still matches indexModified and indexLength (for
                // example, no file and a 0 stamp); otherwise the file itself is reread.
                if(this.saveIndex(context, indexFile, false)) {
                    this.checkOrphans();
                    // NoteRegistry.indexRebuilt is raised only on this path, where the index file
                    // was written from memory because no cached copy existed.
                    NoteRegistry.indexRebuilt = true;
                } else {
                    return indexFile.exists() && this.readIndexFile(context, indexFile, excludePage);
                }
            } else {
                try {
                    // Cleared here so parseIndex runs its orphan scan and merges the excluded page
                    // even on a first load from the cached copy.
                    this.needsRebuild = false;
                    this.parseIndex(context, indexFile, indexBytes, true, excludePage);
                } catch (Exception exception) {
                    // A cached copy that fails to parse is handled like a missing one: memory is
                    // written out if allowed, otherwise the file is reread.
                    if(this.saveIndex(context, indexFile, false)) {
                        this.checkOrphans();
                    } else {
                        return indexFile.exists() && this.readIndexFile(context, indexFile, excludePage);
                    }
                }
            }
        } catch (Exception exception){
            // Any failure leaves the stamp at 0, so later saves are refused until a reread
            // succeeds.
            this.indexModified = 0;
            return false;
        }

        // Every comparison against indexModified uses the same truncation, e.g. 1234567 ms becomes
        // 1234000. The stamp of the on-disk file is recorded here even when the data came from the
        // cached copy.
        this.indexModified = (indexFile.lastModified() / 1000) * 1000;
        this.indexLength = indexFile.length();
        this.cachedCount = -1;
        return true;
    }


    /**
     * A new manager holds only the "##unfiled" tag and reads nothing from disk; initialize loads
     * fileStore and the index file. Until then indexModified is 0, so saveIndex refuses to write
     * over an existing index file.
     */
    public NotebookManager(String prefix, String folder){
        this.pageList = new SortedNoteList();
        this.tagPaths = new ArrayList<String>();
        this.pageMap = new HashMap<String,NoteEntry>();
        this.tagMap = new HashMap<String,Item>();
        this.needsRebuild = true;
        this.viewMode = 0;
        this.indexModified = 0;
        this.cachedCount = -1;
        this.prefix = prefix;
        this.folder = folder;
        // The name set is kept under this folder with the name "file", and initialize loads it.
        this.fileStore = new NameSetStore(folder, "file");
        // Every store starts with an "##unfiled" tag. newPage, updatePage and setTagNote fall back
        // to it, and reset re-creates it.
        this.tagMap.put("##unfiled", new Item("##unfiled", 0));
    }

    /**
     * Writes the in-memory index to idxFile under indexLock, but only if the file is unchanged
     * since it was last read or written; it returns false when the file changed or the atomic
     * write fails. With refreshCache false it also rewrites the private cached copy. ctx is used
     * only for that copy, which is why saveIndexFile can pass null with refreshCache true.
     */
    private boolean saveIndex(Context ctx, File idxFile, boolean refreshCache) throws IOException {
        synchronized(NoteRegistry.indexLock){
            // the index file must not have changed since it was last read
            if(this.indexModified != ((idxFile.lastModified()/1000)*1000))
                return false;
            // The length check is skipped for a 0 stamp, because the time check above has already
            // required a missing file.
            if(this.indexModified != 0 && this.indexLength != idxFile.length())
                return false;

            // The bytes are built while the lock is held, so no page or tag can change between the
            // check above and the write.
            byte[] data = this.buildIndexBytes();
            String notesRoot = PathUtils.getNotesPath();
            // The expected stamp and length are passed along with the bytes. A false return leaves
            // indexModified and indexLength unchanged, so the next attempt compares against the
            // same values.
            if(!CommonUtils.writeFileAtomic(notesRoot + this.folder, idxFile.getAbsolutePath(), "index", data, this.indexModified, this.indexLength)){
                return false;
            }

            // Recording the new stamp and length is what lets the next saveIndex pass its
            // unchanged-file check.
            this.indexModified = (idxFile.lastModified()/1000)*1000;
            this.indexLength = idxFile.length();
            if(!refreshCache){
                try {
                    // The cached copy's name is the folder without its last character plus
                    // "_index.nti"; a folder "notes/" gives "notes_index.nti". readCachedIndex and
                    // deleteCachedIndex build the same name.
                    FileOutputStream fos = ctx.openFileOutput(this.folder.substring(0, this.folder.length()-1) + "_index.nti", Context.MODE_PRIVATE);
                    // Errors writing the private copy are ignored; the return value depends only
                    // on the index file.
                    CommonUtils.writeAndSync(fos, data);
                } catch(Exception ignored){}
            }

            AppSettings.indexSaved = true;
            return true;
        }
    }

    /**
     * Decodes an index image into a new list and new maps, and swaps them in only after the whole
     * image has parsed, so a truncated or malformed image leaves the previous state in place and
     * the exception is rethrown. After a successful parse, and only once initialized, it looks for
     * orphan note folders, re-adds the excluded page if it is missing, and saves when needed. A
     * false result comes only from that follow-up step.
     */
    private boolean parseIndex(Context context, File idxFile, byte[] data, boolean isCache, NoteEntry excludePage) throws Exception {
        try {
            this.invalidateCount();
            SortedNoteList tempList = new SortedNoteList();
            HashMap<String,NoteEntry> tempDoc = new HashMap<String,NoteEntry>();
            HashMap<String,Item> tempCategory = new HashMap<String,Item>();
            tempList.clear();
            tempDoc.clear();

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            byte[] buf = new byte[8];
            // The first byte is the format version. buildIndexBytes writes 1, and anything above 1
            // is rejected by throwing.
            int version = bais.read();
            if(version > 1) throw new Exception();

            // This header int becomes viewMode.
            int mode = CommonUtils.readInt(bais, buf);
            // force an opaque color
            if(mode != 0) mode = CommonUtils.withAlpha(255, mode);

            // Counts are unsigned shorts, so a file lists at most 65535 pages and 65535 tags.
            int entryCount = CommonUtils.readUnsignedShort(bais, buf);
            long now = System.currentTimeMillis();

            for(int i=0; i<entryCount; i++){
                NoteEntry doc = NoteEntry.readFrom(bais, buf);
                // A missingSince later than the current time is pulled back to now, so cutoffs
                // that collectNewerPages returns from it cannot lie in the future.
                if(doc.missingSince > now)
                    doc.missingSince = now;

                // addLast keeps file order without re-sorting. buildIndexBytes writes pageList in
                // order, so the date order is carried over.
                tempList.addLast(doc);
                tempDoc.put(doc.fileName, doc);
            }

            entryCount = CommonUtils.readUnsignedShort(bais, buf);
            for(int i=0; i<entryCount; i++){
                Item item = Item.read(bais, buf);
                String key = item.path;
                // Tag keys are stored lower-case, matching the lower-casing in hasTag, getTag,
                // addLabel and the other lookups.
                if(NoteRegistry.isTagKey(key)) key = key.toLowerCase();
                tempCategory.put(key, item);
            }

            this.viewMode = mode;
            this.pageList = tempList;
            this.pageMap = tempDoc;
            this.tagMap = tempCategory;
        } catch (Exception e){
            // A failure clears the stamp before rethrowing, so saves stay blocked until a
            // successful reread.
            this.indexModified = 0;
            throw e;
        }

        // Drops fileStore names that no longer belong to any page of the new index.
        this.syncFileStore();
        this.hasOrphans = false;
        // Skipped during initialize while needsRebuild is true; loadIndex clears the flag before
        // parsing a cached copy.
        if(!this.needsRebuild){
            boolean indexDirty = false;
            File dir = new File(PathUtils.getNotesPath() + this.folder);
            String[] children = dir.list();
            // A folder that cannot be listed ends parsing with success and leaves hasOrphans
            // false.
            if(children == null) return true;

            for(String child : children){
                // Each note lives in a "<name>.notz" directory holding "<name>.note". A name
                // missing from pageMap whose data file is readable counts as an orphan, e.g.
                // "abc.notz/abc.note" with no "abc" entry.
                if(!child.endsWith(".notz")) continue;

                String docName = child.substring(0, child.length()-5);
                if(excludePage != null && docName.equals(excludePage.fileName)) continue;

                NoteEntry cached = this.getPage(docName);
                if(cached != null) continue;

                File dataFile = new File(dir.getAbsolutePath() + "/" + child, docName + ".note");
                if(dataFile.exists() && dataFile.canRead()){
                    this.hasOrphans = true;
                }
            }

            // The excluded page (by default the note open in the editor) is put back when it
            // belongs to this store but the loaded index lacks it, and the index is then marked
            // for saving.
            if(excludePage != null){
                NotebookManager owner = NoteRegistry.storeOf(excludePage.folder);
                if(owner == this && this.getPage(excludePage.fileName) == null){
                    this.pageList.addSorted(null, excludePage);
                    this.pageMap.put(excludePage.fileName, excludePage);
                    indexDirty = true;
                }
            }

            // A save follows when the page was re-added or when no stamp is known.
            if(indexDirty || this.indexModified == 0){
                try {
                    // The cached copy is rewritten unless the data came from it and nothing
                    // changed; refreshCache is true only in that case.
                    if(this.saveIndex(context, idxFile, !indexDirty && isCache)){
                        this.indexModified = (idxFile.lastModified()/1000)*1000;
                        this.indexLength = idxFile.length();
                    } else {
                        // If the file changed on disk, the in-memory data is replaced by rereading
                        // the file.
                        this.indexModified = 0;
                        return this.readIndexFile(context, idxFile, excludePage);
                    }
                } catch (Exception e){
                    this.indexModified = 0;
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * True for sort keys that carry the ascending offset: hasOffset(1000) and hasOffset(1002) are
     * true, hasOffset(2) is false.
     */
    public static boolean hasOffset(int s){
        return s >= ORPHAN_BASE;
    }

    /**
     * Reads index.nti under a shared file lock and parses it. It falls back to loadIndex when the
     * file is missing or unreadable, and deletes an unparsable file first. Recovery can recurse,
     * because loadIndex calls back here when it cannot write, so every path resets indexModified
     * before retrying.
     */
    private boolean readIndexFile(Context context, File indexPath, NoteEntry excludePage){
        synchronized(NoteRegistry.indexLock){
            // With no explicit page, the note open in the editor is kept through the reload.
            if(excludePage == null && AppSettings.editorState != null){
                excludePage = this.pageMap.get(AppSettings.editorState.noteName);
            }

            // A missing file sets the stamp to 0, which lets loadIndex write the index from the
            // cached copy or from memory.
            if(!indexPath.exists()) {
                this.indexModified = 0;
                return this.loadIndex(context, indexPath, excludePage);
            }
            if(!indexPath.canRead() || !indexPath.isFile()){
                this.indexModified = 0;
                return false;
            }

            byte[] data;
            try {
                FileInputStream fis = new FileInputStream(indexPath);
                FileChannel chan = fis.getChannel();
                boolean lockConflict = false;
                FileLock lock = null;

                // Up to six attempts at a shared lock, sleeping one second after each failed one,
                // so a held lock delays the read by about six seconds before the read is given up.
                for(int attempt=0; attempt<6; attempt++){
                    try {
                        // The lock is shared (third argument true) and covers the whole file, so
                        // several readers can hold it at once while an exclusive lock held
                        // elsewhere blocks it.
                        lock = chan.tryLock(0, Long.MAX_VALUE, true);
                    } catch (OverlappingFileLockException ofle){
                        // OverlappingFileLockException means this JVM already holds an overlapping
                        // lock on the file, so reading goes ahead without a lock of its own.
                        lockConflict = true;
                        break;
                    } catch (Exception e){

                    }
                    if(lock != null) break;
                    Thread.sleep(1000);
                }

                if(lockConflict || lock != null){
                    data = CommonUtils.readAll(fis, lock);
                    if(data == null) throw new Exception();
                } else {
                    // With no lock after all attempts, the read is abandoned and the stamp
                    // cleared.
                    try { fis.close(); } catch(Exception ignored){}
                    this.indexModified = 0;
                    return false;
                }

                // The stamp is recorded before parsing so that a save inside parseIndex compares
                // against the file just read.
                this.indexModified = (indexPath.lastModified() / 1000) * 1000;
                this.indexLength = indexPath.length();
                // isCache is false, so a save triggered inside parseIndex also rewrites the
                // private cached copy.
                return this.parseIndex(context, indexPath, data, false, excludePage);
            } catch (Exception e){
                // unreadable index: delete and rebuild
                if(indexPath.exists() && !indexPath.delete()){
                    // A file that can be neither parsed nor deleted ends the load with failure.
                    this.indexModified = 0;
                    return false;
                }
                this.indexModified = 0;
                // After the bad file is deleted, loadIndex rebuilds it from the cached copy or
                // from memory.
                return this.loadIndex(context, indexPath, excludePage);
            }
        }
    }

    /**
     * True when the previous or the next page carries exactly the same date; updatePagePosition
     * returns this when no move was needed.
     */
    protected static boolean sharesDayWithNeighbour(NoteEntry doc){
        if(doc.prev != null && doc.date == ((NoteEntry)doc.prev).date)
            return true;
        return doc.next != null && doc.date == ((NoteEntry)doc.next).date;
    }

    /**
     * Reads the whole private cached copy without a lock. Any Throwable, including a missing file,
     * yields null.
     */
    private byte[] readCachedIndex(Context context){
        InputStream fis = null;
        try {
            fis = context.openFileInput(this.folder.substring(0, this.folder.length()-1) + "_index.nti");
            return CommonUtils.readAll(fis, (FileLock) null);
        } catch(Throwable e){

        }

        return null;
    }

    /**
     * Serialises the index in the layout parseIndex reads: version byte 1, int viewMode,
     * unsigned-short page count, one record per page in list order, then unsigned-short tag count
     * and one record per tag. The field order within a record must match NoteEntry.readFrom and
     * Item.read.
     */
    private byte[] buildIndexBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
        baos.write(1);
        byte[] buf = new byte[8];

        synchronized(NoteRegistry.indexLock){
            CommonUtils.writeInt32(baos, this.viewMode, buf);
            CommonUtils.writeUnsignedShort(baos, this.pageList.size, buf);

            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                // This marker starts each page record; tag records use 2.
                baos.write(1);
                CommonUtils.writeByteString(baos, item.fileName);
                item.tags.writeTo(baos, buf);
                // First flag byte: bit 0 hasMedia, bit 1 flagged, bit 2 rich, bit 3 starred, bit 4
                // hasTags, and category from bit 5 up. write keeps only the low eight bits, so
                // category has to stay within 0-7. Example: flagged and rich with category 3 give
                // 2|4|96 = 102.
                int flags = item.hasMedia ? 1 : 0;
                if(item.flagged) flags |= 2;
                if(item.rich) flags |= 4;
                if(item.starred) flags |= 8;
                if(item.hasTags) flags |= 16;
                baos.write(flags | (item.category<<5));
                CommonUtils.writeLong(baos, item.date, buf);
                CommonUtils.writeLong(baos, item.missingSince, buf);
                CommonUtils.writeUnsignedShort(baos, item.version, buf);
                CommonUtils.writeShortString(baos, item.style, buf);
                CommonUtils.writeShortString(baos, item.folder, buf);
                // Second flag byte: bit 0 visible, bit 1 isSystem, bit 2 locked, bit 3 isHidden,
                // priority from bit 4 up, and bit 7 readOnly. Priority has to stay within 0-7 to
                // leave bit 7 free. Example: visible, priority 2 and readOnly give 1|32|128 = 161.
                flags = item.visible ? 1 : 0;
                if(item.isSystem) flags |= 2;
                if(item.locked) flags |= 4;
                if(item.isHidden) flags |= 8;
                flags |= (item.priority<<4);
                if(item.readOnly) flags |= 0x80;
                baos.write(flags);
                CommonUtils.writeLong(baos, item.modifiedTime, buf);
                CommonUtils.writeLong(baos, item.accessedTime, buf);
                CommonUtils.writeLong(baos, item.syncTime, buf);
            }

            CommonUtils.writeUnsignedShort(baos, this.tagMap.size(), buf);
            // Tags come out in HashMap iteration order, so their order in the file carries no
            // meaning.
            for(Item cat : this.tagMap.values()){
                baos.write(2);
                CommonUtils.writeShortString(baos, cat.path, buf);
                CommonUtils.writeInt32(baos, cat.colorOverride, buf);
                CommonUtils.writeByteString(baos, cat.label);
                // parentId is stored plus one, so the value -1, which getTagLayout treats as "use
                // the AppSettings sort", is written as 0.
                baos.write(cat.parentId + 1);
                baos.write(cat.hidden ? 1 : 0);
            }
        }

        return baos.toByteArray();
    }

    /**
     * Runs the same scan as parseIndex, but without an excluded page, and stops at the first
     * orphan found.
     */
    private void checkOrphans(){
        this.hasOrphans = false;
        File dir = new File(PathUtils.getNotesPath() + this.folder);
        String[] children = dir.list();
        if(children == null) return;

        for(String child : children){
            if(!child.endsWith(".notz")) continue;
            String docName = child.substring(0, child.length()-5);

            NoteEntry cached = this.getPage(docName);
            if(cached != null) continue;

            File dataFile = new File(dir.getAbsolutePath() + "/" + child, docName + ".note");
            if(dataFile.exists() && dataFile.canRead()){
                this.hasOrphans = true;
                return;
            }
        }
    }

    /**
     * Keeps in fileStore only the names of files that still belong to pages in pageList; an empty
     * store is left as it is.
     */
    private void syncFileStore(){
        synchronized(this.fileStore.lock){
            if(!this.fileStore.isEmpty()){
                HashSet<String> kept = new HashSet<String>();
                for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                    String file = NoteDocument.getNoteFile(item.folder, item.fileName);
                    if(this.fileStore.contains(file))
                        kept.add(file);
                }
                this.fileStore.setNames(kept);
            }
        }
    }


    /**
     * Counts live pages carrying tagName, compared case-insensitively, and skips excludeFile. The
     * break counts a page once even if it repeats the tag, and a deleted page that matches is not
     * counted.
     */
    public final int countPagesWithTag(String tagName, String excludeFile){
        synchronized(NoteRegistry.indexLock){
            int count = 0;
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(excludeFile != null && item.fileName.equals(excludeFile)) continue;

                for(int t=0; t < item.tags.count; t++){
                    if(item.tags.items[t].equalsIgnoreCase(tagName)){
                        if(!item.isDeleted())
                            count++;
                        break;
                    }
                }
            }
            return count;
        }
    }

    /**
     * Adds every page whose missingSince is later than afterTime and returns the largest such
     * value, or afterTime when there is none, so the result can serve as the next call's cutoff.
     * Example: cutoff 100 with pages at 150 and 120 adds both and returns 150.
     */
    public final long collectNewerPages(List<NoteEntry> results, long afterTime){
        synchronized(NoteRegistry.indexLock){
            long maxTime = afterTime;

            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(item.missingSince > afterTime){
                    results.add(item);
                    if(item.missingSince > maxTime)
                        maxTime = item.missingSince;
                }
            }

            return maxTime;
        }
    }

    /**
     * Creates, lists and saves a new page dated date in the given category. A save failure shows a
     * toast but still returns the page, which stays in memory.
     */
    public final NoteEntry newPage(Context context, String category, long date){
        // "##all" and unknown categories place the page under "##unfiled".
        if("##all".equals(category) || !this.hasTag(category)) category = "##unfiled";
        this.invalidateCount();
        SyncState sync = SyncState.getInstance();
        NoteEntry page;

        // SyncState.lock is taken before indexLock here, as in the other methods that stamp sync
        // times; taking the two locks in the opposite order somewhere else could deadlock.
        synchronized(sync.lock){
            synchronized(NoteRegistry.indexLock){
                page = new NoteEntry(this.prefix + category, NoteEntry.randomId(), date);
                this.pageMap.put(page.fileName, page);

                // When addSorted returns true and this is not the trash store, a sync time is
                // stamped (totalBytes for the notes store, nextSyncTime for the others) and
                // SyncState is saved.
                if(this.pageList.addSorted(null, page) && this != NoteRegistry.getTrashStore()){
                    if(this == NoteRegistry.getNotesStore())
                        sync.totalBytes = System.currentTimeMillis();
                    else
                        sync.nextSyncTime = System.currentTimeMillis();

                    sync.save(true);
                }

                // Gives the new page its number among same-day pages before the index is written.
                this.renumberPages(page);
                if(this.saveIndexFor(context, page)) return page;
            }
        }

        Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        return page;
    }

    /**
     * Returns a page for the category. It reuses the last page of the list when it can and
     * otherwise appends a new one. For tag keys it also writes a document that links to the tag,
     * and returns as soon as that document is saved.
     */
    public final NoteEntry updatePage(Context context, String category, String date, int priority){
        // Tag keys, "##all" and unknown categories all file the page under "##unfiled".
        String folderName = !"##all".equals(category) && !NoteRegistry.isTagKey(category) && this.hasTag(category) ? this.prefix + category : this.prefix + "##unfiled";
        this.invalidateCount();
        // A template found for this title and the category's note overrides priority whenever its
        // level is nonzero.
        NoteMeta tpl = TemplateManager.getInstance().findTemplate(date, this.getTagNote(category));
        if(tpl.level != 0) priority = tpl.level;

        NoteEntry page;
        synchronized(NoteRegistry.indexLock){
            // The tail is reused only if its missingSince is 0, its file is missing, and it is not
            // the editor's note with editorState.isDirty(false) true.
            if(this.pageList.tail != null
                    && ((NoteEntry)this.pageList.tail).missingSince == 0
                    && ((NoteEntry)this.pageList.tail).isFileMissing()
                    && (AppSettings.editorState == null || !AppSettings.editorState.noteName.equals(((NoteEntry)this.pageList.tail).fileName) || !AppSettings.editorState.isDirty(false))){
                page = (NoteEntry) this.pageList.tail;
                long now = System.currentTimeMillis();
                String oldFolder;

                // the last page is reused only if the page before it is older than now
                if(page.prev == null || ((NoteEntry)page.prev).date < now){
                    oldFolder = page.folder;
                    page.folder = folderName;
                    page.title = date;
                    page.syncTime = now;
                    page.date = now;
                    page.priority = priority;

                    // Moving the reused page to another folder can leave the old tag unused, so it
                    // is dropped if no live page still uses it.
                    if(!oldFolder.equals(folderName)) this.removeTagIfUnused(NoteRegistry.stripSection(oldFolder));
                    // The toast appears only for plain categories with priority 0, and only when
                    // the context is the FiiNote activity.
                    if(context instanceof FiiNote && !NoteRegistry.isTagKey(category) && priority == 0) ((FiiNote)context).showToast((CharSequence) context.getString(R.string.empty_page), Toast.LENGTH_LONG);
                } else {
                    page = new NoteEntry(folderName, NoteEntry.randomId(), date);
                    page.priority = priority;
                    this.pageMap.put(page.fileName, page);
                    // Unlike newPage, the page is appended with add(page, true) rather than placed
                    // by addSorted.
                    this.pageList.add(page, true);
                }

            } else {
                page = new NoteEntry(folderName, NoteEntry.randomId(), date);
                page.priority = priority;
                this.pageMap.put(page.fileName, page);
                this.pageList.add(page, true);
            }

            // For a tag key, a document is written whose text links to the tag, or to each part of
            // a "$$" key split on ';' ("$$a;b" gives links for a and b), followed by a blank line.
            if(NoteRegistry.isTagKey(category)) {
                NoteDocument doc = new NoteDocument(folderName, page.fileName, date, null);
                doc.noteId = System.currentTimeMillis();
                doc.textChanged = true;
                doc.lockLevel = priority;
                if(priority > 0) doc.zoomPercent = 75;
                FiiSpannableStringBuilder b;
                if(category.startsWith("$$")){
                    String[] parts = CommonUtils.splitChar(category.substring(2), ';');
                    b = new FiiSpannableStringBuilder();
                    for(String part : parts) b.append(NoteLinkSpan.appendScaledImage(new FiiSpannableStringBuilder("#" + part), "0_" + part, 1, 6, true, doc));
                } else {
                    b = NoteLinkSpan.appendScaledImage(new FiiSpannableStringBuilder("#" + category), "0_" + category, 1, 6, true, doc);
                }
                b.append("\n\n");
                doc.text = b;
                // On success the page is returned with no renumbering or index save from here; on
                // failure the normal renumber-and-save path below runs.
                if(doc.save(context, true, false, true)) return page;
            }

            this.renumberPages(page);
            if(this.saveIndexFor(context, page)) return page;
        }

        // Both branches show the same save-error message, through the activity when there is one.
        if(context instanceof FiiNote)((FiiNote)context).showToast((CharSequence) context.getString(R.string.prompt_save_err), Toast.LENGTH_LONG);
        else Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        return page;
    }

    /**
     * Finds the page by file name with a linear walk, unlinks it from list and map, and saves. It
     * returns the removed entry, or null when no page has that name. A null context saves through
     * saveIndexFile, which shows no toast and leaves the cached copy alone.
     */
    public final NoteEntry removePage(Context context, String fileName, boolean showError){
        this.invalidateCount();
        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(!item.fileName.equals(fileName)) continue;

                this.pageList.remove(item);
                this.pageMap.remove(fileName);
                this.invalidateCount();

                if(context != null){
                    if(this.saveIndexFor(context, null) == false && showError)
                        Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
                } else {
                    this.saveIndexFile();
                }

                return item;
            }

            return null;
        }
    }

    /**
     * Walks forward from afterFileName and returns the skipCount-th live page of the "##all"
     * section, counting only pages with rich set when requireFlagged is true. skipCount 1 returns
     * the next match and 2 the one after it. A skipCount of 0 or less never reaches 1 and yields
     * null, as does an unknown afterFileName.
     */
    public final NoteEntry findPage(String afterFileName, boolean requireFlagged, int skipCount){
        boolean isCompound = "##all".startsWith("$$");
        String[] allTags = isCompound ? CommonUtils.splitChar("##all".substring(2), ';') : null;

        synchronized (NoteRegistry.indexLock) {
            NoteEntry afterItem = this.pageMap.get(afterFileName);

            if(afterItem != null){
                for(NoteEntry item = (NoteEntry) afterItem.next; item != null; item = (NoteEntry) item.next){
                    if(isCompound ? !NoteRegistry.matchesAllTags(item, allTags) : !NoteRegistry.matchesSection(item, "##all"))
                        continue;

                    // Deleted pages passed on the way are recorded in fileStore, and the count
                    // cache is dropped when that adds a new name.
                    if(item.isDeleted()){
                        String file = NoteDocument.getNoteFile(item.folder, item.fileName);
                        if(this.fileStore.add(file))
                            this.cachedCount = -1;
                    } else {
                        // Consecutive live pages must carry consecutive order numbers; a gap means
                        // the cached numbering is stale.
                        if(this.cachedCount != -1 && afterItem.order != item.order-1)
                            this.cachedCount = -1;

                        if(requireFlagged && !item.rich)
                            continue;

                        if(skipCount == 1)
                            return item;

                        skipCount--;
                    }
                }

                // When the walk reaches the end without a match, afterItem should be the last
                // counted page, so its order must equal cachedCount.
                if(this.cachedCount != -1 && afterItem.order != this.cachedCount)
                    this.cachedCount = -1;
            }

            return null;
        }
    }

    /**
     * Renames a tag, moves every page filed under it to the new key, and saves. It returns null
     * when the name is reserved or taken, or when the old tag is absent. On a save failure it
     * shows a toast and still returns newKey, with the rename kept in memory.
     */
    public final String renameTag(Context context, String oldKey, String newKey){
        // substring(2) drops the two-character key prefix before the reserved-name check.
        if(NoteRegistry.isSystemName(context, CommonUtils.getFileNameFromPath(newKey.substring(2)))){
            Toast.makeText(context, R.string.prompt_reserved_name, Toast.LENGTH_LONG).show();
            return null;
        }

        SyncState sync = SyncState.getInstance();
        if(sync == null) return null;

        synchronized(sync.lock){
            synchronized(NoteRegistry.indexLock){
                if(this.tagMap.containsKey(newKey)){
                    Toast.makeText(context, R.string.prompt_exists_name, Toast.LENGTH_LONG).show();
                    return null;
                }

                Item cat = this.tagMap.remove(oldKey);
                if(cat == null) return null;

                long now = System.currentTimeMillis();
                for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                    if(NoteRegistry.stripSection(item.folder).equals(cat.path)){
                        // The section prefix of the page's folder is kept and only the tag part
                        // changes; syncTime marks the page as changed for sync.
                        item.folder = NoteRegistry.sectionPrefixOf(item.folder) + newKey;
                        item.syncTime = now;
                    }
                }

                cat.path = newKey;
                this.tagMap.put(cat.path, cat);
                // folderCount is stamped only after a successful save, and never for the trash
                // store.
                if(this.saveAll(context)){
                    if(this != NoteRegistry.getTrashStore()){
                        sync.folderCount = now;
                        sync.save(true);
                    }
                    return newKey;
                }
            }
        }

        Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        return newKey;
    }

    /**
     * Sets the colour of a tag, or with "##all" the folder colour viewMode. A colour equal to the
     * default is stored as 0 so the item keeps following the default, and an unchanged value
     * returns without saving.
     */
    public final void setTagColor(Context context, String category, int color){
        if("##all".equals(category)){
            // For "##all", choosing the section's own colour stores 0, which getDefaultMode turns
            // back into that colour.
            if(color == NoteRegistry.colorOfSection(this.prefix)) color = 0;
            SyncState sync = SyncState.getInstance();
            if(sync == null) return;

            synchronized(sync.lock){
                synchronized(NoteRegistry.indexLock){
                    this.viewMode = color;
                    if(this.saveAll(context)){
                        sync.uploadBytes = System.currentTimeMillis();
                        sync.save(true);
                        return;
                    }
                }
            }

            Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
            return;
        }

        String key = NoteRegistry.isTagKey(category) ? category.toLowerCase() : category;
        SyncState sync = SyncState.getInstance();
        if(sync == null) return;
        synchronized(sync.lock){
            synchronized(NoteRegistry.indexLock){
                if(NoteRegistry.isTagKey(category)){
                    // For tag keys, this particular value is stored as 0.
                    if(color == -13290187) color = 0;
                } else {
                    // For other tags, the folder's current default colour is stored as 0.
                    int defaultColor = this.getDefaultMode();
                    if(color == defaultColor) color = 0;
                }

                Item displayItem = this.tagMap.get(key);
                // An unknown key or an unchanged colour returns without saving or stamping.
                if(displayItem == null) return;
                if(displayItem.colorOverride == color) return;

                displayItem.colorOverride = color;
                if(this.saveAll(context)){
                    if(this != NoteRegistry.getTrashStore()){
                        // For "$$" keys the stamped field depends on the store prefix; for other
                        // tags folderCount is stamped.
                        if(category.startsWith("$$")){
                            if(this.prefix == "##notes/")
                                sync.mergeCount = System.currentTimeMillis();
                            else if(this.prefix == "##archive/")
                                sync.retryCount = System.currentTimeMillis();
                        } else {
                            sync.folderCount = System.currentTimeMillis();
                        }

                        sync.save(true);
                    }
                    return;
                }
            }
        }

        Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores a sort choice. For "##all" it goes to AppSettings, where sort key 0 also updates the
     * default direction. For a tag it goes to the Item's parentId and hidden fields, which
     * getTagLayout reads back. Nothing is stamped for sync, and an unknown or unchanged tag
     * returns without saving.
     */
    public final void setTagStyle(Context context, String category, int viewModeType, boolean listMode){
        if("##all".equals(category)){
            AppSettings.setSortBy(viewModeType);
            AppSettings.setSortAsc(listMode);
            if(viewModeType == 0)  AppSettings.setSortAscDefault(listMode);
        } else {
            if(NoteRegistry.isTagKey(category)) category = category.toLowerCase();
            SyncState sync = SyncState.getInstance();
            if(sync == null) return;

            synchronized(sync.lock){
                synchronized(NoteRegistry.indexLock){
                    Item cat = this.tagMap.get(category);
                    if(cat == null) return;
                    if(cat.parentId == viewModeType && cat.hidden == listMode) return;

                    cat.parentId = viewModeType;
                    cat.hidden = listMode;
                    if(this.saveAll(context) == false)
                        Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * With null, numbers every unstyled live page whose version is 0 or less; otherwise renumbers
     * the given page within its calendar day. A styled page is left as it is.
     */
    public final void renumberPages(NoteEntry pg){
        int startIdx;

        if(pg==null){
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(item.style == null && item.version <= 0 && !item.isDeleted())
                    this.renumberPages(item);
            }
        } else {
            if(pg.style != null) return;

            // Local midnight of the page's day. MILLISECOND is not cleared, so dividing and
            // multiplying by 1000 drops the leftover milliseconds.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(pg.date);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            long dayStart = cal.getTimeInMillis() / 1000 * 1000;

            startIdx = -1;
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(item.date >= dayStart && item.style == null){
                    if(item.date >= dayStart + 24*60*60*1000) break;

                    // startIdx becomes the highest version among the other live unstyled pages of
                    // the day. Example: others at 1 and 2 give startIdx 2, and the page becomes 3.
                    if(item != pg && item.version > startIdx && !item.isDeleted())
                        startIdx = item.version;
                }
            }

            // Reset to 0 so that numberPagesOfDay numbers the page again.
            pg.version = 0;
            this.numberPagesOfDay(dayStart, startIdx);
        }
    }

    /**
     * Places src next to dst, takes over dst's date and stamps syncTime when the date changes,
     * then renumbers src within its day. The index is not saved here.
     */
    public final void movePage(NoteEntry src, NoteEntry dst, boolean after){
        this.invalidateCount();

        if(src.date != dst.date){
            src.date = dst.date;
            src.syncTime = System.currentTimeMillis();
        }

        if(after){
            this.pageList.insertAfter(dst, src);
        } else {
            this.pageList.insertBefore(dst, src);
        }

        this.renumberPages(src);
    }

    /**
     * Returns true as soon as a live page has no sync record or a syncTime that differs from its
     * first record's id. With adjustSyncTimes, an invisible page counts as changed if live and is
     * skipped if deleted, without looking at records.
     */
    public final boolean hasChangedPages(SyncState sync, boolean adjustSyncTimes){
        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(adjustSyncTimes && !item.visible){
                    if(!item.isDeleted())
                        return true;
                    continue;
                }

                RecordTimes record = RecordList.firstRecord(sync.entries.get(item.fileName));
                if((record == null || item.syncTime != record.id) && !item.isDeleted())
                    return true;
            }
        }

        return false;
    }

    /**
     * Adds a snapshot for each live page that changed since sync, using the same test as
     * hasChangedPages; a name already in collected keeps its earlier snapshot.
     */
    public final void collectChangedPages(SyncState sync, LinkedHashMap<String,NoteSnapshot> collected){
        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                RecordTimes record = RecordList.firstRecord(sync.entries.get(item.fileName));

                if((record == null || item.syncTime != record.id) && !item.isDeleted() && !collected.containsKey(item.fileName))
                    collected.put(item.fileName, new NoteSnapshot(item, true));
            }
        }
    }

    /**
     * Works like collectChangedPages, but invisible live pages are taken whether or not they
     * changed, and every snapshot gets the dirty flag passed in.
     */
    public final void collectPagesForSync(SyncState sync, LinkedHashMap<String,NoteSnapshot> out, boolean dirty){
        synchronized(NoteRegistry.indexLock){
            for(NoteEntry doc = (NoteEntry) this.pageList.head; doc != null; doc = (NoteEntry) doc.next){
                if(!doc.visible){
                    if(!doc.isDeleted() && !out.containsKey(doc.fileName))
                        out.put(doc.fileName, new NoteSnapshot(doc, dirty));
                    continue;
                }

                RecordTimes record = RecordList.firstRecord(sync.entries.get(doc.fileName));

                if((record == null || doc.syncTime != record.id) && !doc.isDeleted() && !out.containsKey(doc.fileName))
                    out.put(doc.fileName, new NoteSnapshot(doc, dirty));
            }
        }
    }

    /**
     * Writes the protected, non-"$$" tags that have a colour override: a short count, then path
     * and colour for each. Both loops use the same test, so the count matches the entries;
     * exceptions are swallowed.
     */
    public final void writeColoredTags(ByteArrayOutputStream stream, byte[] buf){
        int count = 0;
        try {
            synchronized(NoteRegistry.indexLock){
                Collection<Item> items = this.tagMap.values();
                for(Item cat : items){
                    if(cat.isProtected() && !cat.path.startsWith("$$") && cat.colorOverride != 0) count++;
                }
                CommonUtils.writeShort(stream, (short) count, buf);
                for(Item cat : items){
                    if(cat.isProtected() && !cat.path.startsWith("$$") && cat.colorOverride != 0){
                        CommonUtils.writeShortString(stream, cat.path, buf);
                        CommonUtils.writeInt32(stream, cat.colorOverride, buf);
                    }
                }
            }
        } catch(Exception e){}
    }

    /**
     * Adds a snapshot, with the dirty flag false, for every live page not yet in out.
     */
    public final void collectAllPages(LinkedHashMap<String,NoteSnapshot> out){
        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(!item.isDeleted() && !out.containsKey(item.fileName))
                    out.put(item.fileName, new NoteSnapshot(item, false));
            }
        }
    }

    /**
     * Each new snapshot goes into both maps as the same object, and only names not already in
     * collected are added.
     */
    public final void collectPagesInto(LinkedHashMap<String,NoteSnapshot> collected, LinkedHashMap<String,NoteSnapshot> output){
        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(!item.isDeleted() && !collected.containsKey(item.fileName)){
                    NoteSnapshot snap = new NoteSnapshot(item, true);
                    collected.put(item.fileName, snap);
                    output.put(item.fileName, snap);
                }
            }
        }
    }

    /**
     * Walks from tail to head, so results come in descending list order. Only pages with isSystem
     * set and their file present are taken.
     */
    public final void collectFlagged(List<NoteEntry> results){
        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.tail; item != null; item = (NoteEntry) item.prev){
                if(item.isSystem && !item.isFileMissing())
                    results.add(item);
            }
        }
    }

    /**
     * Saves the index while keeping the editor's note as the page that parseIndex re-adds if the
     * save falls back to a reread.
     */
    public final boolean saveAll(Context ctx){
        synchronized(NoteRegistry.indexLock){
            NoteEntry excludePage = null;
            if(AppSettings.editorState != null)
                excludePage = this.pageMap.get(AppSettings.editorState.noteName);
            return this.saveIndexFor(ctx, excludePage);
        }
    }

    /**
     * Tries to save; if the file changed on disk, it rereads the file instead, which replaces
     * unsaved in-memory changes with the file contents apart from excludePage. Returns whether the
     * save or the reread succeeded, and false on any exception.
     */
    public final boolean saveIndexFor(Context ctx, NoteEntry excludePage){
        File indexFile = new File(PathUtils.getNotesPath() + this.folder + "index.nti");
        synchronized(NoteRegistry.indexLock){
            try {
                if(this.saveIndex(ctx, indexFile, false)) return true;
                return this.readIndexFile(ctx, indexFile, excludePage);
            } catch(Exception e){

            }

            return false;
        }
    }

    /**
     * Returns true without change for tag keys and the built-in "##all" and "##unfiled". Returns
     * false when any live page still uses the tag, and true when the tag is absent or was removed
     * and saved.
     */
    public final boolean removeTag(Context context, String category){
        if(NoteRegistry.isTagKey(category) || "##all".equals(category) || "##unfiled".equals(category)) return true;

        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(NoteRegistry.stripSection(item.folder).equals(category) && !item.isDeleted()) return false;
            }

            if(this.tagMap.remove(category) == null) return true;
            if(this.saveAll(context)) return true;
        }

        Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Adds a new tag with colour and label, stamps the matching sync time and creates its welcome
     * page. Returns false only when SyncState is missing or the key already exists. createTag
     * itself makes no index save.
     */
    public final boolean createTag(Context context, String category, int color, String description){
        Item cat = new Item(category, 0);
        cat.colorOverride = color;
        cat.label = description;

        SyncState sync = SyncState.getInstance();
        if(sync == null) return false;
        synchronized(sync.lock){
            synchronized(NoteRegistry.indexLock){
                NoteRegistry.ensureLoaded();
                if(!this.addLabel(cat)){
                    Toast.makeText(context, R.string.prompt_exists_name, Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            if(this != NoteRegistry.getTrashStore()){
                if(category.startsWith("$$")){
                    if(this.prefix == "##notes/")
                        sync.mergeCount = System.currentTimeMillis();
                    else if(this.prefix == "##archive/")
                        sync.retryCount = System.currentTimeMillis();
                } else {
                    sync.folderCount = System.currentTimeMillis();
                }

                sync.save(true);
            }

            this.createWelcomePage(context, category);
        }

        return true;
    }

    /**
     * Removes the listed tags that no live page uses, skipping tag keys and built-ins, and saves
     * once at the end. Returns true only when at least one tag was removed and the save worked.
     */
    public final boolean removeTags(Context context, String[] categories){
        synchronized(NoteRegistry.indexLock){
            boolean removed = false;
            for(String category : categories){
                if(NoteRegistry.isTagKey(category) || "##all".equals(category) || "##unfiled".equals(category)) continue;

                boolean used = false;
                for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                    if(NoteRegistry.stripSection(item.folder).equals(category) && !item.isDeleted()){
                        used = true;
                        break;
                    }
                }

                if(!used && this.tagMap.remove(category) != null) removed = true;
            }

            if(removed){
                if(this.saveAll(context)) return true;
                Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }

    /**
     * Adds cat under its path, lower-cased for tag keys, and returns false without change when
     * that key is taken.
     */
    protected final boolean addLabel(Item cat){
        synchronized(NoteRegistry.indexLock){
            String key = cat.path;
            if(NoteRegistry.isTagKey(key)) key = key.toLowerCase();
            if(this.tagMap.containsKey(key)) return false;

            this.tagMap.put(key, cat);
            return true;
        }
    }

    /**
     * "##all" and "##unfiled" always count as present, even without an entry.
     */
    public final boolean hasTag(String category){
        if("##all".equals(category) || "##unfiled".equals(category)) return true;

        if(NoteRegistry.isTagKey(category)) category = category.toLowerCase();
        synchronized(NoteRegistry.indexLock){
            return this.tagMap.containsKey(category);
        }
    }

    /**
     * Adds the tag in memory only, with no sync stamp, welcome page or index save; the Context
     * overload near the end goes through createTag instead.
     */
    public final boolean addTag(String category, int color, String description){
        Item cat = new Item(category, 0);
        cat.colorOverride = color;
        cat.label = description;
        return this.addLabel(cat);
    }

    /**
     * Adds a tag, or with overwrite updates its colour and label, in memory only. Returns false
     * only when the tag exists and overwrite is false, and nothing is saved.
     */
    public final boolean putTag(String category, int color, String welcomeText, boolean overwrite){
        String key = NoteRegistry.isTagKey(category) ? category.toLowerCase() : category;
        Item cat = this.tagMap.get(key);

        if(cat != null){
            if(!overwrite) return false;
            cat.colorOverride = color;
            cat.label = welcomeText;
        } else {
            cat = new Item(category, 0);
            cat.colorOverride = color;
            cat.label = welcomeText;
            this.tagMap.put(key, cat);
        }

        return true;
    }

    /**
     * Inserts the page by date, first unlinking any entry with the same file name so each name
     * appears once. table supplies addSorted with the order of same-date file names, and
     * addSorted's result is returned.
     */
    public final boolean insertPage(HashMap<Long,String[]> table, NoteEntry page){
        this.invalidateCount();
        synchronized(NoteRegistry.indexLock){
            NoteEntry old = this.pageMap.put(page.fileName, page);
            if(old != null) this.pageList.remove(old);
            return this.pageList.addSorted(table, page);
        }
    }

    /**
     * True when any of the named pages exists in this store with isSystem set.
     */
    public final boolean anyFlagged(String[] files){
        synchronized(NoteRegistry.indexLock){
            for(String file : files){
                NoteEntry doc = this.getPage(file);
                if(doc != null && doc.isSystem) return true;
            }
            return false;
        }
    }


    /**
     * Returns the live pages dated within the given local day, in list order; month is zero-based
     * as in Calendar. As a side effect, every page not in fileStore is numbered 1, 2, ... through
     * order across the whole list, and deleted pages of that day are added to fileStore.
     */
    public final NoteEntry[] pagesOnDay(int year, int month, int day){
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, 0, 0, 0);
        long startTime = cal.getTimeInMillis() / 1000*1000;
        long endTime = startTime + 24*60*60*1000;
        NoteEntry[] result;
        int count = 0;

        synchronized(NoteRegistry.indexLock){
            result = new NoteEntry[this.pageList.size];
            NoteEntry item = (NoteEntry) this.pageList.head;
            int idx = 0;

            for(; item != null; item = (NoteEntry) item.next){
                String file = NoteDocument.getNoteFile(item.folder, item.fileName);
                // Example: pages A, B and C with only B in fileStore give A order 1 and C order 2,
                // while B keeps its old value.
                if(!this.fileStore.contains(file)) idx = item.order = idx + 1;

                if(item.date >= startTime && item.date < endTime){
                    if(!item.isDeleted()){
                        result[count++] = item;
                    } else if(this.fileStore.add(file)){
                        this.cachedCount = -1;
                    }
                }
            }
        }

        // The array was sized for the whole list and is cut down to the matches.
        if(result.length > count){
            NoteEntry[] trimmed = new NoteEntry[count];
            System.arraycopy(result, 0, trimmed, 0, count);
            result = trimmed;
        }
        return result;
    }

    /**
     * Marks, for each day of the month, whether a live page falls on it, and in outFlagged whether
     * such a page has flagged set. The arrays are indexed by day minus one, so a page on the 15th
     * sets index 14, and they need room for the longest month. outFlagged may be null.
     */
    public final void markDaysWithPages(int year, int month, boolean[] outDaysWithPages, boolean[] outFlagged){
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1, 0, 0, 0);
        long startTime = cal.getTimeInMillis() / 1000*1000;
        cal.setTimeInMillis(startTime);
        // The range ends at the next month's first midnight.
        cal.add(Calendar.MONTH, 1);
        long endTime = cal.getTimeInMillis();

        Arrays.fill(outDaysWithPages, false);
        if(outFlagged != null) Arrays.fill(outFlagged, false);

        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(item.date >= startTime && item.date < endTime && !item.isDeleted()){
                    cal.setTimeInMillis(item.date);
                    int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                    outDaysWithPages[dayOfMonth-1] = true;

                    if(item.flagged && outFlagged != null)
                        outFlagged[dayOfMonth-1] = true;
                }
            }
        }
    }

    /**
     * Returns the live pages of a category or "$$" tag set, numbers them 1..n through order in
     * list order, and then orders them. sortBy 0 keeps list order (reversed when descending),
     * sortBy 2 sorts by style, then date and version, and any other value sorts by effectiveTime.
     * Deleted matches are added to fileStore.
     */
    public final NoteEntry[] getSortedPages(String category, int sortBy, boolean ascending){
        boolean isCompound = category.startsWith("$$");
        String[] allTags = isCompound ? CommonUtils.splitChar(category.substring(2), ';') : null;
        NoteEntry[] result;

        synchronized(NoteRegistry.indexLock){
            int idx = 0;
            result = new NoteEntry[this.pageList.size];
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(isCompound ? !NoteRegistry.matchesAllTags(item, allTags) : !NoteRegistry.matchesSection(item, category))
                    continue;

                if(!item.isDeleted()){
                    idx++;
                    item.order = idx;
                    result[idx-1] = item;
                } else {
                    String file = NoteDocument.getNoteFile(item.folder, item.fileName);
                    if(this.fileStore.add(file)) this.cachedCount = -1;
                }
            }

            if(result.length > idx){
                NoteEntry[] trimmed = new NoteEntry[idx];
                System.arraycopy(result, 0, trimmed, 0, idx);
                result = trimmed;
            }

            if(sortBy == 0){
                if(!ascending){
                    for(int i=0; i<result.length/2; i++){
                        NoteEntry temp = result[i];
                        result[i] = result[result.length-1-i];
                        result[result.length-1-i] = temp;
                    }
                }
                return result;
            }

            // A plain exchange sort: each position i is swapped with every later j that should
            // come first, so equal keys may change order.
            for(int i=0; i<idx; i++){
                for(int j=i+1; j<idx; j++){
                    if(sortBy == 2){
                        if(ascending){
                            // Ascending with sortBy 2: pages without a style come first, ordered
                            // by date then version, and styled pages follow in localized style
                            // order. Example: "b", an unstyled page and "a" come out as the
                            // unstyled page, "a", "b".
                            if((result[i].style != null
                              && (result[j].style == null || CommonUtils.compareLocalized(result[i].style, result[j].style) > 0))
                              || (result[i].style == null && result[j].style == null
                                  && (result[i].date > result[j].date
                                      || (result[i].date == result[j].date && result[i].version > result[j].version)))){
                                NoteEntry temp = result[i];
                                result[i] = result[j];
                                result[j] = temp;
                            }
                            continue;
                        }
                        // Descending mirrors that order: styled pages first in reverse style
                        // order, then unstyled pages by falling date and version.
                        if((result[j].style != null
                            && (result[i].style == null || CommonUtils.compareLocalized(result[j].style, result[i].style) > 0))
                           || (result[j].style == null && result[i].style == null
                               && (result[j].date > result[i].date
                                   || (result[j].date == result[i].date && result[j].version > result[i].version)))){
                            NoteEntry temp = result[i];
                            result[i] = result[j];
                            result[j] = temp;
                        }
                        continue;
                    }

                    if(ascending){
                        if(result[i].effectiveTime() > result[j].effectiveTime()){
                            NoteEntry temp = result[i];
                            result[i] = result[j];
                            result[j] = temp;
                        }
                    } else if(result[i].effectiveTime() < result[j].effectiveTime()){
                        NoteEntry temp = result[i];
                        result[i] = result[j];
                        result[j] = temp;
                    }
                }
            }

            if(sortBy == 2 && result.length > idx){
                NoteEntry[] trimmed = new NoteEntry[idx];
                System.arraycopy(result, 0, trimmed, 0, idx);
                result = trimmed;
            }
        }

        return result;
    }

    /**
     * Moves a page to the end of the given local day, sets its date to midnight of that day or to
     * the previous page's later date, and renumbers it there. Returns null when the page is
     * unknown or is already an unstyled page of that day. The index is not saved here.
     */
    protected final NoteEntry placePageOnDay(String fileName, int year, int month, int day){
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, 0, 0, 0);
        long startTime = cal.getTimeInMillis() / 1000*1000;
        NoteEntry page = this.getPage(fileName);
        if(page == null) return null;

        int lastSeq = -1;
        NoteEntry item = (NoteEntry) this.pageList.head;
        NoteEntry lastItem = null;

        // lastItem ends as the last page dated before the next midnight, which is where the page
        // will go.
        while(item != null && item.date < startTime + 24*60*60*1000){
            if(item.date >= startTime && item.style == null){
                if(item == page) return null;
                if(item.version > lastSeq && !item.isDeleted()) lastSeq = item.version;
            }
            lastItem = item;
            item = (NoteEntry) item.next;
        }

        // When the page already sits at that spot, it is only redated and the list stays
        // unchanged.
        if(lastItem == page){
            page.date = startTime;
            page.version = 0;
            if(page.style == null)
                this.numberPagesOfDay(page.date, lastSeq);
            return page;
        }

        this.invalidateCount();
        this.pageList.remove(page);

        // When no page lies before the end of that day, the page goes to the head.
        if(lastItem == null){
            page.date = startTime;
            this.pageList.addFirst(page);
            page.version = 0;
        } else {
            // Taking the later of midnight and the previous page's date keeps the list sorted by
            // date.
            page.date = startTime > lastItem.date ? startTime : lastItem.date;
            this.pageList.insertAfter(lastItem, page);
            page.version = 0;
            if(page.style == null)
                this.numberPagesOfDay(startTime, lastSeq);
        }

        return page;
    }

    // Adds pages for note folders that are missing from the index and drops deleted entries
    protected final int rescanOrphans(Context context){
        File dir = new File(PathUtils.getNotesPath() + this.folder);
        String[] children = dir.list();
        this.hasOrphans = false;
        if(children == null) return 0;

        boolean removedDeleted = false;
        NoteEntry next;
        for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = next){
            // next is read before the removal, because remove unlinks item.
            next = (NoteEntry) item.next;
            if(item.isDeleted()){
                this.pageList.remove(item);
                this.pageMap.remove(item.fileName);
                removedDeleted = true;
            }
        }

        int added = 0;
        for(String child : children){
            if(!child.endsWith(".notz")) continue;
            String docName = child.substring(0, child.length()-5);
            if(this.getPage(docName) != null) continue;

            File dataFile = new File(dir.getAbsolutePath() + "/" + child, docName + ".note");
            if(dataFile.exists() && dataFile.canRead()){
                NoteDocument doc = NoteDocument.loadFile(this.prefix + "##unfiled", docName, dataFile, -1, false);
                NoteEntry page;
                if(doc == null){
                    page = new NoteEntry(this.prefix + "##unfiled", docName, null);
                } else {
                    page = new NoteEntry(doc, doc.getIndexInfo());
                }
                this.pageList.addSorted(null, page);
                this.pageMap.put(page.fileName, page);
                added++;
            }
        }

        if(added > 0){
            this.renumberPages(null);
            this.invalidateCount();
        }
        if(added > 0 || removedDeleted){
            this.saveAll(context);
            this.syncFileStore();
        }
        return added;
    }

    // Sums, over all pages, the highest number among the empty ".nouse" files
    protected final long sumUnusedSlots(){
        long total = 0;
        for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
            File dir = new File(NoteDocument.getPageDir(item.folder, item.fileName));
            if(!dir.exists()) continue;

            String[] names = dir.list();
            if(names == null) continue;

            int maxId = 0;
            for(String name : names){
                // Only empty ".nouse" files count. The name before the suffix is parsed as a
                // number, with 0 for anything that does not parse. Example: empty "3.nouse" and
                // "7.nouse" add 7.
                if(!name.endsWith(".nouse") || new File(dir, name).length() != 0) continue;
                int id = CommonUtils.parseIntOr(name.substring(0, name.length()-6), 0);
                if(id > maxId) maxId = id;
            }
            total += maxId;
        }
        return total;
    }

    protected final Item getTag(String category){
        if(NoteRegistry.isTagKey(category)) category = category.toLowerCase();
        synchronized(NoteRegistry.indexLock){
            return this.tagMap.get(category);
        }
    }

    /**
     * Mirror of findPage that walks backwards from beforeFileName.
     */
    public final NoteEntry findPreviousPage(String beforeFileName, boolean requireFlagged, int skipCount){
        boolean isCompound = "##all".startsWith("$$");
        String[] allTags = isCompound ? CommonUtils.splitChar("##all".substring(2), ';') : null;

        synchronized (NoteRegistry.indexLock) {
            NoteEntry beforeItem = this.pageMap.get(beforeFileName);

            if(beforeItem != null){
                for(NoteEntry item = (NoteEntry) beforeItem.prev; item != null; item = (NoteEntry) item.prev){
                    if(isCompound ? !NoteRegistry.matchesAllTags(item, allTags) : !NoteRegistry.matchesSection(item, "##all"))
                        continue;

                    if(item.isDeleted()){
                        String file = NoteDocument.getNoteFile(item.folder, item.fileName);
                        if(this.fileStore.add(file))
                            this.cachedCount = -1;
                    } else {
                        // Going backwards, each live page's order must be one below the page after
                        // it.
                        if(this.cachedCount != -1 && beforeItem.order != item.order+1)
                            this.cachedCount = -1;

                        if(requireFlagged && !item.rich)
                            continue;

                        if(skipCount == 1)
                            return item;

                        skipCount--;
                    }
                }

                // When the walk reaches the head without a match, beforeItem should have been the
                // first counted page, with order 1.
                if(this.cachedCount != -1 && beforeItem.order != 1)
                    this.cachedCount = -1;
            }

            return null;
        }
    }

    /**
     * Moves every sub tag of notebook to a notebook named after CommonUtils.normalizeName(newName)
     * and refiles their pages. Returns null when that notebook name is taken or nothing moved. On
     * a save failure it shows a toast and still returns the name.
     */
    public final String renameNotebook(Context context, String notebook, String newName){
        String name = CommonUtils.normalizeName(newName);
        SyncState sync = SyncState.getInstance();
        if(sync == null) return null;

        synchronized(sync.lock){
            synchronized(NoteRegistry.indexLock){
                HashSet<String> sectionNames = new HashSet<String>();
                for(String key : this.tagMap.keySet()){
                    String sectionName = NoteRegistry.sectionNameOf(key);
                    if(sectionName != null) sectionNames.add(sectionName);
                }
                if(sectionNames.contains(name)){
                    Toast.makeText(context, R.string.prompt_exists_name, Toast.LENGTH_LONG).show();
                    return null;
                }

                boolean moved = false;
                long now = System.currentTimeMillis();
                for(String key : this.getSubTags(notebook)){
                    Item cat = this.tagMap.remove(key);
                    if(cat == null) continue;

                    for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                        if(NoteRegistry.stripSection(item.folder).equals(key)){
                            // The new key is "##" + name + "/" + the last part of the old key as
                            // CommonUtils.getFileNameFromPath returns it; the page keeps its
                            // section prefix.
                            item.folder = NoteRegistry.sectionPrefixOf(item.folder) + "##" + name + "/" + CommonUtils.getFileNameFromPath(key.substring(2));
                            item.syncTime = now;
                        }
                    }
                    cat.path = "##" + name + "/" + CommonUtils.getFileNameFromPath(key.substring(2));
                    this.tagMap.put(cat.path, cat);
                    moved = true;
                }

                if(!moved) return null;
                if(this.saveAll(context)){
                    if(this != NoteRegistry.getTrashStore()){
                        sync.folderCount = now;
                        sync.save(true);
                    }
                    return name;
                }
            }
        }

        Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        return name;
    }

    /**
     * Removes the sub tags "##<notebook>/..." that no live page uses and saves when any were
     * removed; a failed save shows a toast.
     */
    public final void removeEmptySubTags(Context context, String notebook){
        synchronized(NoteRegistry.indexLock){
            Iterator<String> keys = this.tagMap.keySet().iterator();
            boolean removed = false;

            while(keys.hasNext()){
                String key = keys.next();
                if(!key.startsWith("##" + notebook + "/")) continue;

                boolean used = false;
                for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                    if(NoteRegistry.stripSection(item.folder).equals(key) && !item.isDeleted()){
                        used = true;
                        break;
                    }
                }

                if(!used){
                    // Removal goes through the iterator, because removing from tagMap directly
                    // while iterating its key set would throw ConcurrentModificationException.
                    keys.remove();
                    removed = true;
                }
            }

            if(!removed || this.saveAll(context)) return;
        }

        Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes a short count and then path and colour for each "$$" tag; exceptions are swallowed.
     */
    public final void writeCompoundTags(ByteArrayOutputStream stream, byte[] buf){
        int count = 0;
        try {
            synchronized(NoteRegistry.indexLock){
                Collection<Item> items = this.tagMap.values();
                for(Item cat : items){
                    if(cat.path.startsWith("$$")) count++;
                }
                CommonUtils.writeShort(stream, (short) count, buf);
                for(Item cat : items){
                    if(cat.path.startsWith("$$")){
                        CommonUtils.writeShortString(stream, cat.path, buf);
                        CommonUtils.writeInt32(stream, cat.colorOverride, buf);
                    }
                }
            }
        } catch(Exception e){}
    }

    /**
     * Adds, from tail to head, the pages whose category is 1 through 6; countFlagged and
     * getMaxCategorizedTime use the same range.
     */
    public final void collectCategorized(List<NoteEntry> results){
        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.tail; item != null; item = (NoteEntry) item.prev){
                if(item.category > 0 && item.category < 7)
                    results.add(item);
            }
        }
    }

    // Re-sorts the page only if it is out of order with its neighbours or with the given same-day order
    public final boolean updatePagePosition(HashMap<Long,String[]> table, NoteEntry page){
        this.invalidateCount();
        synchronized(NoteRegistry.indexLock){
            // An empty list counts as out of order, so the page is simply added.
            boolean outOfOrder = this.pageList.head == null || this.pageList.tail == null;

            if(!outOfOrder){
                if(page.prev == null){
                    // With no previous page, the page is compared with the head, so a page not
                    // linked into the list is placed again if it is later than the head.
                    if(page.date > ((NoteEntry)this.pageList.head).date) outOfOrder = true;
                } else if(page.date < ((NoteEntry)page.prev).date){
                    outOfOrder = true;
                }
            }

            if(!outOfOrder){
                if(page.next == null){
                    if(page.date < ((NoteEntry)this.pageList.tail).date) outOfOrder = true;
                } else if(page.date > ((NoteEntry)page.next).date){
                    outOfOrder = true;
                }
            }

            if(!outOfOrder && table != null){
                // table maps a date to file names in their wanted order. The page must not come
                // before its same-date predecessor or after its same-date successor in that order.
                String[] order = table.get(page.date);
                if(order != null){
                    int pos = CommonUtils.indexOf(order, page.fileName);
                    if(pos != -1){
                        if(page.prev != null && page.date == ((NoteEntry)page.prev).date){
                            int prevPos = CommonUtils.indexOf(order, ((NoteEntry)page.prev).fileName);
                            if(prevPos != -1 && pos < prevPos) outOfOrder = true;
                        }
                        if(!outOfOrder && page.next != null && page.date == ((NoteEntry)page.next).date){
                            int nextPos = CommonUtils.indexOf(order, ((NoteEntry)page.next).fileName);
                            if(nextPos != -1 && pos > nextPos) outOfOrder = true;
                        }
                    }
                }
            }

            if(outOfOrder){
                // The entry of the same name is unlinked before addSorted places the page again.
                NoteEntry old = this.pageMap.put(page.fileName, page);
                if(old != null) this.pageList.remove(old);
                return this.pageList.addSorted(table, page);
            }
            // When the page is already in place, the result says whether it shares its date with a
            // neighbour.
            return NotebookManager.sharesDayWithNeighbour(page);
        }
    }

    // Deletes files of a page that its document no longer uses; returns the freed bytes
    protected final long cleanUnusedFiles(){
        long freed = 0;
        HashSet<String> used = new HashSet<String>();

        for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
            File dir = new File(NoteDocument.getPageDir(item.folder, item.fileName));
            if(!dir.exists()) continue;

            String[] names = dir.list();
            if(names == null) continue;

            boolean hasUnused = false;
            for(String name : names){
                if(!name.endsWith(".nouse")) continue;

                File unusedFile = new File(dir, name);
                if(unusedFile.length() != 0) continue;

                // Each empty ".nouse" file met is deleted, and the scan stops at the first one
                // with a positive number: "0.nouse" is removed and skipped, while "4.nouse" is
                // removed and triggers the cleanup.
                unusedFile.delete();
                if(CommonUtils.parseIntOr(name.substring(0, name.length()-6), 0) <= 0) continue;

                hasUnused = true;
                break;
            }

            if(!hasUnused) continue;

            NoteDocument doc = new NoteDocument(item.folder, item.fileName, null, null);
            // A page whose document cannot be loaded is left alone.
            if(!doc.load((LoadRequest) null, false)) continue;

            used.clear();
            doc.collectFiles(used, false, null, true);
            for(String name : names){
                if(!used.contains(name)){
                    File file = new File(dir, name);
                    // The length is read before delete, because a deleted file reports 0.
                    freed += file.length();
                    file.delete();
                }
            }
        }

        return freed;
    }

    /**
     * Returns name unchanged when it is free, otherwise the first "name_i" not taken under
     * "##<notebook>/"; with "a" and "a_1" present the result is "a_2". Reserved names get a suffix
     * even when free, and a null notebook checks top-level tags instead.
     */
    public final String uniqueSubTagName(Context context, String notebook, String name){
        if(notebook == null) return this.uniqueTagName(context, name);

        synchronized(NoteRegistry.indexLock){
            if(NoteRegistry.isSystemName(context, CommonUtils.getFileNameFromPath(name)) || this.tagMap.containsKey("##" + notebook + "/" + name)){
                int i = 1;

                do {
                    String candidate = name + "_" + i;
                    if(!this.tagMap.containsKey("##" + notebook + "/" + candidate)){
                        return candidate;
                    }
                    i++;
                } while(true);
            }
        }

        return name;
    }

    /**
     * Removes the private cached copy, named as in saveIndex.
     */
    protected final void deleteCachedIndex(Context context){
        context.deleteFile(this.folder.substring(0, this.folder.length()-1) + "_index.nti");
    }

    // Writes the order of pages that share the same date
    public final void writeSameDayOrder(ByteArrayOutputStream stream, byte[] buf){
        try {
            HashMap<Long,LinkedHashSet<String>> groups = new HashMap<Long,LinkedHashSet<String>>();
            synchronized(NoteRegistry.indexLock){
                NoteEntry first = null;
                for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                    // first stays on the first page of the current run, so every later page of the
                    // run is compared with it.
                    if(first != null && first.date == item.date){
                        LinkedHashSet<String> names = groups.get(item.date);
                        if(names == null){
                            names = new LinkedHashSet<String>();
                            groups.put(item.date, names);
                        }
                        if(!names.contains(first.fileName)) names.add(first.fileName);
                        if(!names.contains(item.fileName)) names.add(item.fileName);
                    } else {
                        first = item;
                    }
                }

                Iterator<Map.Entry<Long,LinkedHashSet<String>>> entries = groups.entrySet().iterator();
                CommonUtils.writeInt32(stream, groups.size(), buf);
                while(entries.hasNext()){
                    Map.Entry<Long,LinkedHashSet<String>> entry = entries.next();
                    CommonUtils.writeLong(stream, entry.getKey().longValue(), buf);
                    LinkedHashSet<String> names = entry.getValue();
                    CommonUtils.writeInt32(stream, names.size(), buf);
                    for(String name : names){
                        CommonUtils.writeByteString(stream, name);
                    }
                }
            }
        } catch(Exception e){}
    }

    /**
     * Drops a plain tag from memory when no live page uses it; nothing is saved here.
     */
    public final void removeTagIfUnused(String category){
        if(NoteRegistry.isTagKey(category) || "##all".equals(category) || "##unfiled".equals(category)) return;

        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if(NoteRegistry.stripSection(item.folder).equals(category) && !item.isDeleted()) return;
            }
            this.tagMap.remove(category);
        }
    }

    /**
     * Removes the lower-cased key, stamps mergeCount or retryCount for the notes or archive store,
     * and saves. A missing key returns true without saving.
     */
    public final boolean removeTagKey(Context context, String category){
        SyncState sync = SyncState.getInstance();
        if(sync == null) return false;

        synchronized(sync.lock){
            synchronized(NoteRegistry.indexLock){
                if(this.tagMap.remove(category.toLowerCase()) == null) return true;
            }

            if(this != NoteRegistry.getTrashStore()){
                if(this == NoteRegistry.getNotesStore())
                    sync.mergeCount = System.currentTimeMillis();
                else if(this == NoteRegistry.getArchiveStore())
                    sync.retryCount = System.currentTimeMillis();
                sync.save(true);
            }

            if(this.saveAll(context)) return true;
        }

        Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Returns the highest effectiveTime among pages with category 1 through 6, or 0 when there are
     * none.
     */
    public final long getMaxCategorizedTime(){
        long maxTime = 0;

        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.tail; item != null; item = (NoteEntry) item.prev){
                if(item.category > 0 && item.category < 7)
                    maxTime = Math.max(maxTime, item.effectiveTime());
            }
            return maxTime;
        }
    }

    public final String uniqueUntitledSubTag(Context context, String notebook){
        return this.uniqueSubTagName(context, notebook, CommonUtils.normalizeName(context.getString(R.string.untitled)));
    }

    /**
     * Empties the store: it deletes the folder tree and the cached copy, clears list, maps and
     * counters, keeps only the "##unfiled" item with its colour and label, and writes a fresh
     * index.
     */
    public final void reset(Context context){
        synchronized(NoteRegistry.indexLock){
            File dir = new File(PathUtils.getNotesPath() + this.folder);
            CommonUtils.deleteFileTree(dir);
            dir.mkdirs();
            this.deleteCachedIndex(context);
            // The folder is now empty, so the index file is missing, and a 0 stamp lets saveIndex
            // create it.
            this.indexModified = 0;
            this.hasOrphans = false;
            this.cachedCount = -1;
            this.pageMap.clear();
            this.pageList.clear();
            Item unfiled = this.tagMap.get("##unfiled");
            Item kept = unfiled == null ? new Item("##unfiled", 0) : unfiled;
            this.tagMap.clear();
            this.tagMap.put("##unfiled", kept);
            try {
                this.saveIndex(context, new File(PathUtils.getNotesPath() + this.folder + "index.nti"), false);
            } catch(Exception e){}
        }
    }

    /**
     * Sets the label of a tag; tag keys and "##all" redirect to "##unfiled". An unknown tag or an
     * unchanged label returns without saving, and after a successful save folderCount is stamped
     * outside the trash store.
     */
    public final void setTagNote(Context context, String category, String text){
        if(NoteRegistry.isTagKey(category) || "##all".equals(category)) category = "##unfiled";

        SyncState sync = SyncState.getInstance();
        if(sync == null) return;
        synchronized(sync.lock){
            synchronized(NoteRegistry.indexLock){
                Item cat = this.tagMap.get(category);
                if(cat == null) return;
                if(text == null && cat.label == null) return;
                if(text != null && text.equals(cat.label)) return;

                cat.label = text;
                if(this.saveAll(context) == false){
                    Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
                } else {
                    if(this != NoteRegistry.getTrashStore()){
                        sync.folderCount = System.currentTimeMillis();
                        sync.save(true);
                    }
                }
            }
        }
    }

    /**
     * Writes the tags that are not protected: a short count, then path, colour and label for each;
     * exceptions are swallowed.
     */
    public final void writeUnprotectedTags(ByteArrayOutputStream stream, byte[] buf){
        int count = 0;
        try {
            synchronized(NoteRegistry.indexLock){
                Collection<Item> items = this.tagMap.values();
                for(Item cat : items){
                    if(!cat.isProtected()) count++;
                }
                CommonUtils.writeShort(stream, (short) count, buf);
                for(Item cat : items){
                    if(!cat.isProtected()){
                        CommonUtils.writeShortString(stream, cat.path, buf);
                        CommonUtils.writeInt32(stream, cat.colorOverride, buf);
                        CommonUtils.writeByteString(stream, cat.label);
                    }
                }
            }
        } catch(Exception e){}
    }

    public final String[] getSubTags(String category){
        ArrayList<String> result = new ArrayList<String>();

        synchronized(NoteRegistry.indexLock){
            Iterator<String> names = this.tagMap.keySet().iterator();
            String name;

            while(names.hasNext()){
                name = names.next();
                if(!name.startsWith("##" + category + "/")) continue;
                result.add(name);
            }
        }

        return result.toArray(new String[0]);
    }


    /**
     * Returns the highest effectiveTime among pages with flagged set, or 0 when there are none.
     */
    public final long getMaxSpace(){
        long maxTexts = 0;

        synchronized(NoteRegistry.indexLock){
            for(NoteEntry item = (NoteEntry) this.pageList.tail; item != null; item = (NoteEntry) item.prev){
                if(!item.flagged) continue;
                long time = item.effectiveTime();
                if(time > maxTexts) maxTexts = time;
            }
            return maxTexts;
        }
    }

    /**
     * Keeps the page in the index but resets missingSince to 0, replaces its title, stamps
     * syncTime, deletes its note directory, evicts its cached images, and saves. Returns null when
     * the page is unknown.
     */
    public final NoteEntry trashPage(Context context, String fileName, String replacementTitle){
        synchronized(NoteRegistry.indexLock){
            NoteEntry page = this.getPage(fileName);
            if(page == null) return null;

            page.missingSince = 0;
            page.title = replacementTitle;
            page.syncTime = System.currentTimeMillis();
            CommonUtils.deleteFileTree(new File(NoteDocument.getNotesDir(page.folder, page.fileName)));
            ImageCache.getInstance().evict(fileName);
            if(this.saveIndexFor(context, null) == false)
                Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
            return page;
        }
    }

    /**
     * A null name returns null without taking the lock.
     */
    public final NoteEntry getPage(String date){
        if(date == null) return null;
        synchronized(NoteRegistry.indexLock){
            return this.pageMap.get(date);
        }
    }

    /**
     * Uses the same scheme as uniqueSubTagName for top-level keys "##<name>": when "a" is taken,
     * the result is "a_1" if that is free.
     */
    public final String uniqueTagName(Context context, String name){
        synchronized(NoteRegistry.indexLock){
            if(NoteRegistry.isSystemName(context, CommonUtils.getFileNameFromPath(name)) || this.tagMap.containsKey("##" + name)){
                int i = 1;

                do {
                    if(!this.tagMap.containsKey("##" + name + "_" + i)){
                        name += ("_" + i);
                        return name;
                    }
                    i++;
                } while(true);
            }

            return name;
        }
    }

    /**
     * Makes sure the folder exists and is readable, and loads fileStore before the index so that
     * syncFileStore prunes against the loaded names. Only a successful read of the index clears
     * needsRebuild.
     */
    final boolean initialize(Context context){
        File dir = new File(PathUtils.getNotesPath() + this.folder);
        if(!dir.exists()) {
            // mkdir creates only the last level, so initialize fails when the notes path above it
            // is missing.
            if(!dir.mkdir()) return false;
        } else {
            if(!dir.canRead()) return false;
        }

        this.fileStore.load(context);
        File indexFile = new File(PathUtils.getNotesPath() + this.folder + "index.nti");
        if(this.readIndexFile(context, indexFile, null) == false) return false;
        this.needsRebuild = false;
        return true;
    }

    /**
     * Counts the same category range, 1 through 6, as collectCategorized.
     */
    public final int countFlagged(){
        synchronized(NoteRegistry.indexLock){
            int result = 0;
            for(NoteEntry item = (NoteEntry) this.pageList.tail; item != null; item = (NoteEntry) item.prev){
                if(item.category > 0 && item.category < 7) result++;
            }
            return result;
        }
    }

    // Creates the cover page of a notebook, or a plain page if that fails
    public final NoteEntry createWelcomePage(Context context, String category){
        // Built-ins, tag keys and unknown categories get a plain page from updatePage instead.
        if("##all".equals(category) || NoteRegistry.isTagKey(category) || !this.hasTag(category))
            return this.updatePage(context, category, null, 0);

        String folderName = this.prefix + category;
        NoteDocument doc = new NoteDocument(folderName, NoteEntry.randomId(), null, null);
        doc.noteId = System.currentTimeMillis();
        doc.encrypted = true;
        // The cover's paper: the "/4" preset tiled (3) on the default page colour.
        doc.setFont("/4", -526345, 1, 3);
        String docName = doc.noteName;
        // The info block is 67 characters (17 + 1 + 10 + 1 + 18 + 1 + 19). After the three leading
        // newlines (3), "$notebook_name$" (15) and three more newlines, it runs from 21 to 88.
        String info = new StringBuilder().append("$number_of_pages$").append("\n").append("$new_page$").append("\n")
                .append("$notebook_created$").append("\n").append("$notebook_modified$").toString();
        FiiSpannableStringBuilder b = new FiiSpannableStringBuilder("\n\n\n");
        b.append("$notebook_name$").append("\n\n\n").append(info);
        // 33 and 34 are Spanned.SPAN_EXCLUSIVE_EXCLUSIVE and SPAN_EXCLUSIVE_INCLUSIVE, and 3..18
        // covers exactly "$notebook_name$".
        b.setSpan(new NoteLinkSpan(2, docName + "+1000"), 3, 18, 33);
        // The page-count placeholder spans 21..38.
        b.setSpan(new NoteLinkSpan(2, docName + "+1003"), b.length() - info.length(),
                b.length() - info.length() + "$number_of_pages$".length(), 33);
        // The new-page placeholder spans 39..49, after the newline at 38.
        b.setSpan(new NoteLinkSpan(2, docName + "+1004"),
                b.length() - info.length() + "$number_of_pages$".length() + 1,
                b.length() - info.length() + "$number_of_pages$".length() + 1 + "$new_page$".length(), 33);
        NoteLinkSpan createdSpan = new NoteLinkSpan(2, docName + "+1001");
        // 21 + 17 + 1 + 10 + 1 = 50, so the created placeholder spans 50..68.
        int createdStart = b.length() - info.length() + "$number_of_pages$".length() + 1 + "$new_page$".length() + 1;
        b.setSpan(createdSpan, createdStart, "$notebook_created$".length() + createdStart, 33);
        // The modified placeholder is the last 19 characters, 69..88.
        b.setSpan(new NoteLinkSpan(2, docName + "+1002"),
                b.length() - "$notebook_modified$".length(), b.length(), 33);
        b.setSpan(new FontScaleSpan(120), 3, 18, 34);
        b.setSpan(new FontScaleSpan(65), b.length() - info.length(), b.length(), 34);
        // The colour covers the created and modified lines, from 50 to the end.
        b.setSpan(new TextColorSpan(-7829368),
                b.length() - info.length() + "$number_of_pages$".length() + 1 + "$new_page$".length() + 1,
                b.length(), 34);
        // Centred from the name to the end, leaving the three leading newlines outside the span.
        b.setSpan(new AlignmentStyle(Layout.Alignment.ALIGN_CENTER), 3, b.length(), 33);
        doc.text = b;
        doc.textChanged = true;
        doc.setTitleOverride(CommonUtils.getFileNameFromPath(NoteRegistry.displayNameOf(context, category)));
        doc.isCover = true;
        // A failed save falls back to a plain page through updatePage.
        return doc.save(context, true, false, true) ? this.getPage(doc.noteName) : this.updatePage(context, category, null, 0);
    }

    public final String uniqueUntitledNotebook(Context context){
        return this.uniqueTitle(CommonUtils.normalizeName(context.getString(R.string.untitled)));
    }

    /**
     * Returns title, or the first "title_i" not used as a notebook name: "Untitled" and
     * "Untitled_1" in use give "Untitled_2".
     */
    public final String uniqueTitle(String title){
        synchronized(NoteRegistry.indexLock){
            String sectionName;
            HashSet<String> sectionNames = new HashSet<String>();

            for(String key : this.tagMap.keySet()){
                sectionName = NoteRegistry.sectionNameOf(key);
                if(sectionName != null) sectionNames.add(sectionName);
            }

            if(sectionNames.contains(title)){
                int i = 1;
                do {
                    if(!sectionNames.contains(title + "_" + i))
                        return title + "_" + i;
                    i++;
                } while(true);
            }

            return title;
        }
    }

    /**
     * Returns a tag's colour through Item.resolveColor with the folder default; "##all" and
     * unknown tags get getDefaultMode.
     */
    public final int getTagCount(String category){
        if("##all".equals(category)) return this.getDefaultMode();
        if(NoteRegistry.isTagKey(category)) category = category.toLowerCase();
        synchronized(NoteRegistry.indexLock){
            Item cat = this.tagMap.get(category);
            if(cat == null) return this.getDefaultMode();
            return cat.resolveColor(this.getDefaultMode());
        }
    }

    /**
     * True only when a stamp is known and both the truncated time and the length of index.nti
     * still match it.
     */
    final boolean isIndexUpToDate(){
        File indexFile = new File(PathUtils.getNotesPath() + this.folder + "index.nti");
        if(this.indexModified != 0 && this.indexModified == ((indexFile.lastModified()/1000)*1000)) {
            return this.indexLength == indexFile.length();
        }
        return false;
    }

    /**
     * Saves without a context: refreshCache true skips the private copy, and a failure shows no
     * toast and triggers no reread.
     */
    public final boolean saveIndexFile(){
        File indexFile = new File(PathUtils.getNotesPath() + this.folder + "index.nti");
        synchronized(NoteRegistry.indexLock){
            try {
                return this.saveIndex(null, indexFile, true);
            } catch (Exception e){
                return false;
            }
        }
    }

    /**
     * "##all", unknown tags and tags with parentId -1 fall back to the AppSettings sort. The
     * direction is carried as ORPHAN_BASE, so parentId 2 with hidden true gives 1002.
     */
    public final int getTagLayout(String category){
        if("##all".equals(category)) return NotebookManager.addOffset(AppSettings.getInstance((Context) null).sortBy, AppSettings.getInstance((Context) null).sortAsc);
        if(NoteRegistry.isTagKey(category)) category = category.toLowerCase();
        synchronized(NoteRegistry.indexLock){
            Item cat = this.tagMap.get(category);
            if(cat == null || cat.parentId == -1) return NotebookManager.addOffset(AppSettings.getInstance((Context) null).sortBy, AppSettings.getInstance((Context) null).sortAsc);
            return NotebookManager.addOffset(cat.parentId, cat.hidden);
        }
    }

    /**
     * The template is looked up by the category's note text.
     */
    public final NoteMeta getPageInfo(String categoryPath){
        return TemplateManager.getInstance().findTemplate(this.getTagNote(categoryPath), null);
    }

    public final String getPrefix(){
        return this.prefix;
    }

    public final int getDefaultMode(){
        return this.viewMode==0 ? NoteRegistry.colorOfSection(this.prefix) : this.viewMode;
    }

    /**
     * Tag keys and "##all" read the label of "##unfiled"; the result is null when the tag is
     * unknown or its label unset.
     */
    public final String getTagNote(String category){
        if(NoteRegistry.isTagKey(category) || "##all".equals(category)) category = "##unfiled";
        synchronized(NoteRegistry.indexLock){
            Item cat = this.tagMap.get(category);
            return cat!=null && cat.label!=null ? cat.label : null;
        }
    }

    /**
     * Returns the distinct section names from all tag paths, in no particular order.
     */
    public final String[] getNotebookNames(){
        HashSet<String> map = new HashSet<String>();
        synchronized(NoteRegistry.indexLock){
            String sectionName;
            for(Item item : this.tagMap.values()){
                sectionName = NoteRegistry.sectionNameOf(item.path);
                if(sectionName != null) map.add(sectionName);
            }
        }
        return map.toArray(new String[0]);
    }

    /**
     * Returns the live pages that NoteRegistry.belongsTo the category, in list order.
     */
    public final String[] getPageNames(String category){
        synchronized(NoteRegistry.indexLock){
            String[] result = new String[this.pageList.size];
            NoteEntry item = (NoteEntry) this.pageList.head;
            int count = 0;

            while(item != null){
                if(NoteRegistry.belongsTo(item, category) && !item.isDeleted()){
                    result[count++] = item.fileName;
                }

                item = (NoteEntry) item.next;
            }

            if(result.length > count){
                String[] sub = new String[count];
                System.arraycopy(result, 0, sub, 0, count);
                result = sub;
            }

            return result;
        }
    }

    /**
     * Recounts in level how many pages use each tag, creating Items for tags found on pages, then
     * builds the top-level list. Used tags inside a section become children of one CategoryNode
     * per section name. "$$" tags, and section-less tags that are unprotected or used, stand
     * alone. The result is sorted by Item's natural order, and tagPaths is refilled.
     */
    public final Item[] getTags(){
        synchronized(NoteRegistry.indexLock){
            String sectionName;
            int topCount = 0;
            this.tagPaths.clear();

            for(Item item : this.tagMap.values()){
                item.level = 0;
            }

            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                String category = NoteRegistry.stripSection(item.folder);
                Item cat = this.tagMap.get(category);

                // A page counts when it is live, or when it is deleted but has no tags and its
                // folder tag exists; a deleted page with tags adds nothing.
                if((cat != null && item.tags.count == 0) || !item.isDeleted()){
                    if(cat != null) cat.level++;

                    for(int t=0; t < item.tags.count; t++){
                        Item subCat = this.tagMap.get(item.tags.items[t].toLowerCase());
                        if(subCat != null){
                            subCat.level++;
                            // An existing Item takes the spelling used on the page, while its map
                            // key stays lower-case.
                            subCat.path = item.tags.items[t];
                        } else {
                            subCat = new Item(item.tags.items[t], 1);
                            this.tagMap.put(item.tags.items[t].toLowerCase(), subCat);
                        }
                    }
                }
            }

            HashMap<String,CategoryNode> parentTable = new HashMap<String,CategoryNode>();
            Collection<Item> allItems = this.tagMap.values();
            Item[] categories = new Item[this.tagMap.size()];

            for(Item cat : allItems){
                // Unused tags get lastModified 0 and are left out of the list.
                if(cat.level > 0){
                    cat.lastModified = this.getLastModified(cat.path);
                    this.tagPaths.add(this.prefix + cat.path);
                } else {
                    cat.lastModified = 0;
                    continue;
                }

                sectionName = NoteRegistry.sectionNameOf(cat.path);
                if(sectionName != null){
                    CategoryNode sectionNode = parentTable.get(sectionName);
                    if(sectionNode == null){
                        sectionNode = new CategoryNode(sectionName);
                        parentTable.put(sectionName, sectionNode);
                        categories[topCount++] = sectionNode;
                    }
                    sectionNode.addChild(cat);
                }
            }

            for(Item cat : allItems){
                if(cat.path.startsWith("$$") || (NoteRegistry.sectionNameOf(cat.path) == null && (!cat.isProtected() || cat.level > 0)))
                    categories[topCount++] = cat;
            }

            for(CategoryNode node : parentTable.values()){
                node.sortChildren();
            }

            if(topCount != categories.length){
                Item[] trimmed = new Item[topCount];
                System.arraycopy(categories, 0, trimmed, 0, topCount);
                categories = trimmed;
            }

            try {
                // A failing sort is ignored and leaves the array in its built order.
                Arrays.sort(categories);
            } catch(Exception e){

            }

            return categories;
        }
    }

    /**
     * Recounts tag use exactly as getTags does, then removes every tag with no counted page except
     * "##unfiled" and "$$" tags. It saves through saveIndexFile when any tag was removed.
     */
    public final void refreshTags(){
        int orphaned = 0;
        Collection<Item> items = this.tagMap.values();
        for(Item item : items){
            item.level = 0;
        }

        for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
            String category = NoteRegistry.stripSection(item.folder);
            Item cat = this.tagMap.get(category);

            if((cat != null && item.tags.count == 0) || !item.isDeleted()){
                if(cat != null) cat.level++;

                for(int t=0; t < item.tags.count; t++){
                    Item sec = this.tagMap.get(item.tags.items[t].toLowerCase());
                    if(sec != null){
                        sec.level++;
                        sec.path = item.tags.items[t];
                    } else {
                        sec = new Item(item.tags.items[t], 1);
                        this.tagMap.put(item.tags.items[t].toLowerCase(), sec);
                    }
                }
            }
        }

        // Removing through the values() iterator also removes the map entry.
        Iterator<Item> iter = items.iterator();
        while(iter.hasNext()){
            Item cat = iter.next();
            if("##unfiled".equals(cat.path) || cat.path.startsWith("$$")) continue;
            if(cat.level == 0){
                iter.remove();
                orphaned++;
            }
        }

        if(orphaned != 0) this.saveIndexFile();
    }

    /**
     * Returns the live pages matching the category, or all parts of a "$$a;b" set, in list order.
     */
    public final String[] getPageNamesFor(String category){
        String[] allTags = category.startsWith("$$") ? CommonUtils.splitChar(category.substring(2), ';') : null;
        synchronized(NoteRegistry.indexLock){
            String[] result = new String[this.pageList.size];
            NoteEntry item = (NoteEntry) this.pageList.head;
            int count = 0;

            while(item != null){
                if((allTags != null ? NoteRegistry.matchesAllTags(item, allTags) : NoteRegistry.matchesSection(item, category)) && !item.isDeleted()){
                    result[count++] = item.fileName;
                }

                item = (NoteEntry) item.next;
            }

            if(result.length > count){
                String[] sub = new String[count];
                System.arraycopy(result, 0, sub, 0, count);
                result = sub;
            }

            return result;
        }
    }

    /**
     * Walks back from the tail and returns the last matching live page, or null. Deleted matches
     * passed on the way are added to fileStore.
     */
    public final NoteEntry getLastPage(String category){
        String[] allTags = category.startsWith("$$") ? CommonUtils.splitChar(category.substring(2), ';') : null;

        synchronized(NoteRegistry.indexLock){
            NoteEntry item = (NoteEntry) this.pageList.tail;

            while(item != null){
                if(allTags != null ? NoteRegistry.matchesAllTags(item, allTags) : NoteRegistry.matchesSection(item, category)){
                    if(!item.isDeleted()) return item;

                    String file = NoteDocument.getNoteFile(item.folder, item.fileName);
                    if(this.fileStore.add(file)) this.cachedCount = -1;
                }

                item = (NoteEntry) item.prev;
            }

            return null;
        }
    }

    public final void invalidateCount(){
        synchronized(NoteRegistry.indexLock){
            this.cachedCount = -1;
        }
    }

    /**
     * Returns the latest lastActivity among matching pages, deleted ones included. With no
     * matches, or only non-positive times, it returns the current time.
     */
    public final long getLastModified(String category){
        String[] allTags = category.startsWith("$$") ? CommonUtils.splitChar(category.substring(2), ';') : null;
        synchronized(NoteRegistry.indexLock){
            long result = 0;
            NoteEntry item = (NoteEntry) this.pageList.tail;

            while(item != null){
                if(allTags != null ? NoteRegistry.matchesAllTags(item, allTags) : NoteRegistry.matchesSection(item, category)){
                    long time = item.lastActivity();
                    if(time > result) result = time;
                }

                item = (NoteEntry) item.prev;
            }

            if(result <= 0) result = System.currentTimeMillis();
            return result;
        }
    }

    /**
     * Counts matching pages whose file is not in fileStore, without checking isDeleted.
     */
    public final int countUnindexed(String category){
        String[] allTags = category.startsWith("$$") ? CommonUtils.splitChar(category.substring(2), ';') : null;
        int result = 0;

        synchronized(NoteRegistry.indexLock){
            NoteEntry item = (NoteEntry) this.pageList.tail;

            while(item != null){
                if((allTags != null ? NoteRegistry.matchesAllTags(item, allTags) : NoteRegistry.matchesSection(item, category))
                        && !this.fileStore.contains(NoteDocument.getNoteFile(item.folder, item.fileName))){
                    result++;
                }
                item = (NoteEntry) item.prev;
            }

            return result;
        }
    }

    /**
     * A cache of 0 or -1 triggers a full recount, so an empty store recounts on every call.
     */
    public final int getBookCount(String category){
        synchronized(NoteRegistry.indexLock){
            if(this.cachedCount <= 0){
                NoteRegistry.stripSection(category);
                this.cachedCount = this.recalcCount(null);
                return this.cachedCount;
            }

            return this.cachedCount;
        }
    }

    /**
     * Counts the "##all" pages that are not in fileStore, plus the current page even when it is in
     * fileStore, and numbers them 1..n through order in list order. The editor's note, when there
     * is one, replaces currentPage. Example: A, B (in fileStore and current) and C give A 1, B 2
     * and C 3.
     */
    public final int recalcCount(String currentPage){
        boolean isCompound = "##all".startsWith("$$");
        String[] allTags = isCompound ? CommonUtils.splitChar("##all".substring(2), ';') : null;

        Log.d("FreeNote", "recalcBookCount");
        synchronized(NoteRegistry.indexLock){
            this.cachedCount = 0;
            if(AppSettings.editorState != null) currentPage = AppSettings.editorState.noteName;

            for(NoteEntry item = (NoteEntry) this.pageList.head; item != null; item = (NoteEntry) item.next){
                if((isCompound ? NoteRegistry.matchesAllTags(item, allTags) : NoteRegistry.matchesSection(item, "##all"))
                        && ((currentPage != null && currentPage.equals(item.fileName)) || !this.fileStore.contains(NoteDocument.getNoteFile(item.folder, item.fileName)))){
                    this.cachedCount++;
                    item.order = this.cachedCount;
                }
            }
        }

        return this.cachedCount;
    }

    // The callers name several of the operations above differently; these forward to them.

    public final long getLastModified(){ return getMaxSpace(); }
    public final Item getLabel(String category){ return getTag(category); }
    public final long getUnusedCount(){ return sumUnusedSlots(); }
    public final String uniqueCategoryName(Context context, String name){ return uniqueTagName(context, name); }
    public final boolean writeIndex(Context context){ return saveAll(context); }
    public final void resetIndex(Context context){ reset(context); }
    /**
     * Returns how many orphan pages rescanOrphans added, not the total page count.
     */
    public final int countPages(Context context){ return rescanOrphans(context); }
    public final NoteMeta getMeta(String category){ return getPageInfo(category); }
    public final NoteEntry createPage(Context context, String category, String title, int priority){ return updatePage(context, category, title, priority); }

    /** Removes the tag and the sub tags under it that no page uses any more. */
    public final boolean removeTagTree(Context context, String category){
        // The notebook part from NoteRegistry.sectionNameOf is used when the key has one,
        // otherwise the key itself; removeTagKey then removes the lower-cased key.
        this.removeEmptySubTags(context, NoteRegistry.sectionNameOf(category) != null ? NoteRegistry.sectionNameOf(category) : category);
        return this.removeTagKey(context, category);
    }
    public final NoteEntry getEntry(String fileName){ return getPage(fileName); }
    public final boolean saveIndex(Context context){ return saveAll(context); }
    public final void indexEntry(NoteEntry page){ renumberPages(page); }
    public final boolean saveEntry(Context context, NoteEntry page){ return saveIndexFor(context, page); }
    public final boolean commit(){ return saveIndexFile(); }
    public final boolean addEntry(HashMap<Long,String[]> table, NoteEntry page){ return insertPage(table, page); }
    public final boolean replaceEntry(HashMap<Long,String[]> table, NoteEntry page){ return updatePagePosition(table, page); }
    public final boolean updateNotebook(String category, int color, String welcomeText, boolean overwrite){ return putTag(category, color, welcomeText, overwrite); }
    public final long getModifiedTime(String category){ return getLastModified(category); }
    public final int getPageCount(String category){ return getBookCount(category); }

    /** The template of the folder, which its notes take their style from. */
    public final NoteMeta getParentInfo(String category){
        return getPageInfo(category);
    }

    /** The template that new notes in the folder get. */
    public final NoteMeta getInfo(String category){
        return getPageInfo(category);
    }
	// Members that the callers use under these names.
	public long collectChanged(java.util.ArrayList<com.selrara.fiinote.alarm2.NoteEntry> p0, long p1) { return collectNewerPages(p0, p1); }
	/**
	 * This and the other static forwarders that call NoteRegistry.getNotesStore act on the notes
	 * store only.
	 */
	public static void collectScheduled(java.util.ArrayList<com.selrara.fiinote.alarm2.NoteEntry> p0) { NoteRegistry.getNotesStore().collectCategorized(p0); }
	public static int colorFor(String p0) { return NoteRegistry.colorOfSection(p0); }
	/**
	 * The store is chosen from the full folder name, and the page is created under that folder
	 * with its section stripped.
	 */
	public static com.selrara.fiinote.alarm2.NoteEntry createNote(android.content.Context p0, String p1, long p2) { return NoteRegistry.storeOf(p1).newPage(p0, NoteRegistry.stripSection(p1), p2); }
	public String defaultName(android.content.Context p0, String p1) { return uniqueUntitledSubTag(p0, p1); }
	public String defaultName(android.content.Context p0) { return uniqueUntitledNotebook(p0); }
	public void fillMarks(int p0, int p1, boolean[] p2, boolean[] p3) { markDaysWithPages(p0, p1, p2, (boolean[]) p3); }
	/**
	 * The Object overload casts: null passes as no flagged array, and any other value that is not
	 * a boolean[] throws ClassCastException.
	 */
	public void fillMarks(int p0, int p1, boolean[] p2, Object p3) { markDaysWithPages(p0, p1, p2, (boolean[]) p3); }
	public static com.selrara.fiinote.alarm2.NoteEntry find(String p0) { return NoteRegistry.findNoteWithFallback(p0, null, false); }
	public com.selrara.fiinote.alarm2.NoteEntry[] findByDate(int p0, int p1, int p2) { return pagesOnDay(p0, p1, p2); }
	public static com.selrara.fiinote.alarm2.NoteEntry findEntry(String p0) { return NoteRegistry.findNoteWithFallback(p0, null, false); }
	public static com.selrara.fiinote.alarm2.NoteEntry findNote(String p0) { return NoteRegistry.findNoteWithFallback(p0, null, false); }
	public com.selrara.fiinote.alarm2.NoteEntry findPrevPage(String p0, boolean p1, int p2) { return findPreviousPage(p0, p1, p2); }
	/**
	 * The number is turned into its decimal string and used as a file name.
	 */
	public com.selrara.fiinote.alarm2.NoteEntry findPrevPage(int p0, boolean p1, int p2) { return findPreviousPage(String.valueOf(p0), p1, p2); }
	public static void flush() { NoteRegistry.getNotesStore().saveIndexFile(); }
	public String[] getBookCategories(String p0) { return getSubTags(p0); }
	public String[] getBookPages(String p0) { return getPageNames(p0); }
	public String[] getCategoryPages(String p0) { return getPageNamesFor(p0); }
	public int getColor(String p0) { return getTagCount(p0); }
	public static int getDefaultParent() { return 0; }
	public static String[] getFolderNames() { return NoteRegistry.getNotesStore().getNotebookNames(); }
	public static int getItemCount() { return NoteRegistry.getNotesStore().countFlagged(); }
	public static long getLastUsedTime() { return NoteRegistry.getNotesStore().getMaxCategorizedTime(); }
	public String getTemplateKey(String p0) { return getTagNote(p0); }
	public boolean hasFolder(String p0) { return hasTag(p0); }
	/**
	 * Returns the position of p1 among the page names of p0's store and tag, as
	 * CommonUtils.indexOf reports it.
	 */
	public static int indexOf(String p0, String p1) { return CommonUtils.indexOf(NoteRegistry.storeOf(p0).getPageNamesFor(NoteRegistry.stripSection(p0)), p1); }
	public long lastModified(String p0) { return getLastModified(NoteRegistry.stripSection(p0)); }
	public String[] listPageNames(String p0) { return getPageNamesFor(p0); }
	public String moveTag(android.app.Activity p0, String p1, String p2) { return renameNotebook(p0, p1, p2); }
	/**
	 * The Object overload casts p1 to String.
	 */
	public String newPageName(android.app.Activity p0, Object p1) { return uniqueUntitledSubTag(p0, (String) p1); }
	public String newPageName(android.app.Activity p0, String p1) { return uniqueUntitledSubTag(p0, p1); }
	public static void refreshIndex() { NoteRegistry.ensureLoaded(); }
	public void removeGroup(android.app.Activity p0, String p1) { removeTagKey(p0, p1); }
	public static void save(android.content.Context p0) { NoteRegistry.saveAll(p0); }
	public void setColor(android.app.Activity p0, String p1, int p2) { setTagColor(p0, p1, p2); }
	public void setSort(android.content.Context p0, String p1, int p2, boolean p3) { setTagStyle(p0, p1, p2, p3); }
	/**
	 * Splits a combined layout key: 1002 becomes sort 2 ascending, and 2 becomes sort 2
	 * descending.
	 */
	public void setTagLayout(android.content.Context p0, String p1, int p2) { setTagStyle(p0, p1, stripOffset(p2), p2 >= ORPHAN_BASE); }
	public String uniqueBookName(String p0) { return uniqueTitle(p0); }
	public String uniqueName(android.content.Context p0, String p1, String p2) { return uniqueSubTagName(p0, p1, p2); }
	public void writeStarredTags(java.io.ByteArrayOutputStream p0, byte[] p1) { writeCompoundTags(p0, p1); }
	public void writeTagGroups(java.io.ByteArrayOutputStream p0, byte[] p1) { writeSameDayOrder(p0, p1); }
	public void writeUnstarredTags(java.io.ByteArrayOutputStream p0, byte[] p1) { writeUnprotectedTags(p0, p1); }
    public static boolean contains(String fileName){ return NoteRegistry.findNoteWithFallback(fileName, null, false) != null; }
    public static int countOf(String tagName, String excludeFile){ return NoteRegistry.getNotesStore().countPagesWithTag(tagName, excludeFile); }
    public final String keyFor(String section){ return getTagNote(section); }
    public final NoteEntry getNextPage(String afterFileName, boolean requireFlagged, int skipCount){ return findPage(afterFileName, requireFlagged, skipCount); }
    public final NoteEntry getPrevPage(String beforeFileName, boolean requireFlagged, int skipCount){ return findPreviousPage(beforeFileName, requireFlagged, skipCount); }
    /** The order the lists of this store are sorted in, when not by date; null for the default. */
    public java.util.Comparator<NoteEntry> comparator;

    public final Item[] getStorageSize(){ return getTags(); }
    public final NoteMeta getTemplate(String category){ return getPageInfo(category); }
    public final void setTemplate(Context context, String category, String templateName){ setTagNote(context, category, templateName); }
    public final void setCategory(Context context, String category, String templateName){ setTagNote(context, category, templateName); }
    public final void setComparator(java.util.Comparator<NoteEntry> comparator){ this.comparator = comparator; }
    /** Numbers the pages 1..n before search results are sorted and listed, as the page counter counts them. */
    public final void setFilter(String currentPage){ recalcCount(currentPage); }
    /**
     * Unlike addTag(String, int, String), this overload goes through createTag, so it also stamps
     * sync and creates the welcome page.
     */
    public final boolean addTag(Context context, String category, int color, String description){ return createTag(context, category, color, description); }
}
