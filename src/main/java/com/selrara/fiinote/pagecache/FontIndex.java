/*
 * Holds a versioned list of note file paths, each with text ranges, and moves it to and from a
 * stream. The list is also turned into two results by looking each path up in the notes store and
 * then the archive store. resolveFonts returns the found notes sorted. buildMenu returns list rows
 * grouped by the note's folder: a header row per folder, followed by one row per range. Paths
 * found in neither store are left out of both results.
 */
package com.selrara.fiinote.pagecache;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

final class FontIndex {
    
    /**
     * One element per note file; read replaces the array, and write, resolveFonts and buildMenu
     * read it.
     */
    FileIndex[] groups;
    long version;

    /**
     * Expects the order write produces: a long version, an int file count, then per file its path
     * string, an int range count and, for each range, four unsigned shorts in start, end, kind,
     * index order. buf is scratch space passed to CommonUtils.
     */
    public final void read(InputStream in, byte[] buf) throws IOException {
        version = CommonUtils.readLong(in, buf);
        int size = CommonUtils.readInt(in, buf);
        groups = new FileIndex[size];
        for (int i = 0; i < size; ++i) {
            groups[i] = new FileIndex();
            FileIndex f = groups[i];
            f.path = CommonUtils.readShortString(in);
            int r = CommonUtils.readInt(in, buf);
            f.ranges = new TextRange[r];
            for (int k = 0; k < r; ++k) {
                f.ranges[k] = new TextRange();
                f.ranges[k].start = CommonUtils.readUnsignedShort(in, buf);
                f.ranges[k].end = CommonUtils.readUnsignedShort(in, buf);
                f.ranges[k].kind = CommonUtils.readUnsignedShort(in, buf);
                f.ranges[k].index = CommonUtils.readUnsignedShort(in, buf);
            }
        }
    }

    /**
     * Must keep the same field order read expects; changing one side alone makes stored data
     * unreadable.
     */
    public final void write(OutputStream out, byte[] buf) throws IOException {
        FileIndex[] files = groups;
        CommonUtils.writeLong(out, version, buf);
        CommonUtils.writeInt32(out, files.length, buf);
        for (int i = 0; i < files.length; ++i) {
            FileIndex f = files[i];
            CommonUtils.writeByteString(out, f.path);
            CommonUtils.writeInt32(out, f.ranges.length, buf);
            for (int k = 0; k < f.ranges.length; ++k) {
                CommonUtils.writeUnsignedShort(out, f.ranges[k].start, buf);
                CommonUtils.writeUnsignedShort(out, f.ranges[k].end, buf);
                CommonUtils.writeUnsignedShort(out, f.ranges[k].kind, buf);
                CommonUtils.writeUnsignedShort(out, f.ranges[k].index, buf);
            }
        }
    }
    
    public final NoteEntry[] resolveFonts() {
        FileIndex[] files = groups;
        int ix = 0;
        NoteEntry[] entries = new NoteEntry[files.length];
        for (FileIndex e : files) {
            // The notes store is checked before the archive store, so a path present in both
            // resolves to the notes entry.
            NoteEntry ne = NoteRegistry.getNotesStore().find(e.path);
            if (ne == null)
                ne = NoteRegistry.getArchiveStore().find(e.path);
            if (ne != null) {
                entries[ix] = ne;
                ++ix;
            }
        }
        // Found entries are packed at the front, so only the first ix are sorted, by NoteEntry's
        // natural ordering, under NoteRegistry.lock together with the comparator reset and index
        // refresh.
        synchronized (NoteRegistry.lock) {
            NoteRegistry.getNotesStore().setComparator(null);
            Arrays.sort(entries, 0, ix);
            NoteRegistry.getNotesStore().refreshIndex();
        }
        // Trimmed to the found count: with 5 files and 3 found, a 3-element copy is returned.
        return entries.length > ix ? Arrays.copyOf(entries, ix) : entries;
    }
    
    public final ListEntry[] buildMenu() {
        FileIndex[] files = groups;
        int ix = 0;
        LinkedHashMap<String, LinkedList<FileIndex>> sorted = new LinkedHashMap<String, LinkedList<FileIndex>>();
        for (FileIndex e : files) {
            // Files with no ranges, or whose path is in neither store, get text cleared and add no
            // rows.
            if (e.ranges.length == 0) {
                e.text = null;
                continue;
            }
            NoteEntry ne = NoteRegistry.getNotesStore().find(e.path);
            if (ne == null)
                ne = NoteRegistry.getArchiveStore().find(e.path);
            if (ne == null) {
                e.text = null;
                continue;
            }
            // text now holds the folder name, which is reused below as the label of every range
            // row for this file.
            e.text = ne.folder;
            ix += e.ranges.length;
            // LinkedHashMap keeps folders in first-seen order, and each list keeps its files in
            // input order.
            LinkedList<FileIndex> list = sorted.get(ne.folder);
            if (list == null) {
                list = new LinkedList<FileIndex>();
                sorted.put(ne.folder, list);
            }
            list.add(e);
        }
        // one header row per folder plus one row per range
        int total = ix + sorted.size();
        ListEntry[] entries = new ListEntry[total];
        ix = 0;
        for (Map.Entry<String, LinkedList<FileIndex>> e : sorted.entrySet()) {
            // The header row has a null path and zeros in every numeric field.
            entries[ix] = new ListEntry(null, e.getKey(), 0, 0, 0, 0);
            for (FileIndex f : e.getValue()) {
                for (TextRange r : f.ranges) {
                    ++ix;
                    // The index is stored as minus itself minus one, so 0 becomes -1 and 4 becomes
                    // -5.
                    entries[ix] = new ListEntry(f.path, f.text, r.kind, r.start, r.end, -r.index - 1);
                }
            }
            // Moves to the next header slot. With folder A holding 3 ranges and folder B holding
            // 2, the headers land at 0 and 4 and ix ends at 7, which equals total.
            ++ix;
        }
        return entries.length > ix ? Arrays.copyOf(entries, ix) : entries;
    }
    
}
