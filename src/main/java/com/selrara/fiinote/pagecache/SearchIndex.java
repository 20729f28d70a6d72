/*
 * Keeps a disk-backed cache of note search results and of per-category span lists, refreshed
 * incrementally from the notes and archive stores. Each cached query maps to a timestamp plus the
 * paths that matched. On refresh, only notes changed since that timestamp are reloaded: their old
 * hits are dropped and re-tested, and the rest are kept. The four category slots hold FontIndex
 * records of per-note TextRange lists built by collectRanges. Mutation happens under the inherited
 * lock, and buildResults and searchInternal save through encode to search.dat; getInstance returns
 * null until init has run.
 */
package com.selrara.fiinote.pagecache;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.config.FileBackedSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.StyleFlagSpan;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class SearchIndex extends FileBackedSettings {

    /**
     * Indexed by filter type: 0 to 2 collect CheckboxSpan and 3 collects StyleFlagSpan;
     * collectRanges further splits 0 and 1 by checked state.
     */
    private final static Class<?>[] spanTypes = new Class<?>[]{
            CheckboxSpan.class,
            CheckboxSpan.class,
            CheckboxSpan.class,
            StyleFlagSpan.class
    };
    /**
     * One slot per filter category, null until built or loaded; encode and decode handle exactly
     * these four in order.
     */
    private final FontIndex[] categories = new FontIndex[4];
    /**
     * Kept in insertion order; searchInternal removes and re-puts a refreshed key, so the first
     * entry is always the one refreshed longest ago.
     */
    private final LinkedHashMap<String, SearchCacheEntry> entries = new LinkedHashMap<>();
    /**
     * Appends a TextRange for each matching span of one text block to targetGroup.ranges, which
     * must be non-null, and returns how many spans of the type exist, kept or not. Because index
     * is spanIdx plus indexOffset and callers add the return value to their offset, indices stay
     * unique across a note's blocks. For example, three checkbox spans with the first checked and
     * filter 0 give indices offset+1 and offset+2, and the next block starts at offset+3.
     */
    private static int collectRanges(FiiSpannableStringBuilder sb, FileIndex targetGroup, int sequenceNum, int filterType, int indexOffset) {
        int matchCount = 0;
        Object[] spans = sb.getSpans(0, sb.length(), spanTypes[filterType]);
        if (spans.length != 0) {
            TextRange[] newRanges = new TextRange[spans.length];
            int segmentIdx = 0;
            for (int spanIdx = 0; spanIdx < spans.length; spanIdx++) {
                Object span = spans[spanIdx];
                if (filterType == 0) {
                    if (((CheckboxSpan) span).isChecked()) {
                        continue;
                    }
                } else if (filterType == 1) {
                    if (!((CheckboxSpan) span).isChecked()) {
                        continue;
                    }
                }
                newRanges[segmentIdx] = new TextRange();
                int startPos = sb.getSpanStart(span);
                // Each range runs from the span start to the next newline after it, or to the text
                // end, capped at 50 characters: start 10 with a newline at 80 gives end 60.
                int endPos = TextUtils.indexOf(sb, '\n', startPos + 1);
                if (endPos == -1) {
                    endPos = sb.length();
                }
                if (endPos - startPos > 50) {
                    endPos = startPos + 50;
                }
                newRanges[segmentIdx].start = startPos;
                newRanges[segmentIdx].end = endPos;
                newRanges[segmentIdx].kind = sequenceNum;
                newRanges[segmentIdx].index = spanIdx + indexOffset;
                segmentIdx++;
            }
            if (segmentIdx > 0) {
                // The array is grown by copying, so targetGroup.ranges is replaced by a new array
                // whenever ranges are kept.
                TextRange[] combinedRanges = new TextRange[targetGroup.ranges.length + segmentIdx];
                if (targetGroup.ranges.length > 0) {
                    System.arraycopy(targetGroup.ranges, 0, combinedRanges, 0, targetGroup.ranges.length);
                }
                System.arraycopy(newRanges, 0, combinedRanges, targetGroup.ranges.length, segmentIdx);
                targetGroup.ranges = combinedRanges;
            }
            matchCount = spans.length;
        }
        return matchCount;
    }

    /**
     * Refreshes one category slot against notes changed since its stored version and returns its
     * menu entries. Groups belonging to changed notes are discarded first, then each changed note
     * that passes the category test is reloaded and re-scanned. Notes that fail the test, cannot
     * be loaded or are encoded end up with no group. taskDialog, when given, advances once for
     * each note that passes the test.
     */
    public final ListEntry[] buildResults(TaskProgressDialog<?> taskDialog, int filterCategory) {
        synchronized (lock) {
            ListEntry[] finalResults;
            long newestTimestamp = 0;
            if (categories[filterCategory] != null) {
                newestTimestamp = categories[filterCategory].version;
            }
            if (categories[filterCategory] == null) {
                categories[filterCategory] = new FontIndex();
                categories[filterCategory].groups = new FileIndex[0];
            }
            ArrayList<NoteEntry> changedNotes = new ArrayList<>();
            // The newer of the two stores' returned stamps is stored as the slot's version before
            // scanning and becomes the starting point of the next call.
            newestTimestamp = Math.max(NoteRegistry.getNotesStore().collectChanged(changedNotes, newestTimestamp), NoteRegistry.getArchiveStore().collectChanged(changedNotes, newestTimestamp));
            categories[filterCategory].version = newestTimestamp;
            if (!changedNotes.isEmpty()) {
                LinkedList<FileIndex> updatedGroups = new LinkedList<>();
                if (categories[filterCategory] != null) {
                    for (FileIndex group : categories[filterCategory].groups) {
                        if (!containsPath(changedNotes, group.path)) {
                            updatedGroups.add(group);
                        }
                    }
                }
                if (taskDialog != null) {
                    taskDialog.setMax(changedNotes.size());
                }
                for (NoteEntry note : changedNotes) {
                    // Category 0 keeps flagged notes, 1 starred, 2 either, and 3 notes with media;
                    // the same number picks the span type in collectRanges.
                    boolean matchesFilter;
                    if (filterCategory == 0) {
                        matchesFilter = note.flagged;
                    } else if (filterCategory == 1) {
                        matchesFilter = note.starred;
                    } else if (filterCategory == 2) {
                        matchesFilter = note.starred || note.flagged;
                    } else {
                        matchesFilter = filterCategory != 3 || note.hasMedia;
                    }
                    if (!matchesFilter) {
                        continue;
                    }
                    NoteDocument doc = NoteDocument.loadEntry(note, 0, false);
                    if (doc != null && !doc.encoded) {
                        FileIndex groupEntry = new FileIndex();
                        groupEntry.path = note.fileName;
                        groupEntry.ranges = new TextRange[0];
                        // Carries span numbering across the body text and every element, so
                        // TextRange.index is unique within the note.
                        int resultCounter = 0;
                        if (doc.text != null) {
                            int spanCount = collectRanges(doc.text, groupEntry, 0, filterCategory, resultCounter);
                            resultCounter += spanCount;
                        }
                        // kind 0 marks the body text; each element or group child with text gets
                        // the next number in document order, with nested children right after
                        // their group.
                        int groupSeq = 1;
                        for (Element el = (Element) doc.document.head; el != null; el = (Element) el.next) {
                            FiiSpannableStringBuilder spannable = DrawTool.getSpannable(el);
                            if (spannable != null) {
                                int spanCount = collectRanges(spannable, groupEntry, groupSeq, filterCategory, resultCounter);
                                groupSeq += 1;
                                resultCounter += spanCount;
                            }
                            if (el instanceof GroupElement) {
                                for (Element child : ((GroupElement) el).children) {
                                    FiiSpannableStringBuilder childText = DrawTool.getSpannable(child);
                                    if (childText != null) {
                                        int spanCount = collectRanges(childText, groupEntry, groupSeq, filterCategory, resultCounter);
                                        groupSeq += 1;
                                        resultCounter += spanCount;
                                    }
                                }
                            }
                        }
                        // A note with no matching spans gets no group, and its earlier group was
                        // already filtered out above.
                        if (groupEntry.ranges.length > 0) {
                            updatedGroups.add(groupEntry);
                        }
                    }
                    if (taskDialog != null) {
                        taskDialog.incrementProgressBy(1);
                    }
                }
                categories[filterCategory].groups = updatedGroups.toArray(new FileIndex[0]);
                // Saving happens only when some note changed.
                saveFile(PathUtils.getTempPath() + "search/", PathUtils.getTempPath() + "search/search.dat", "search");
                CommonUtils.createNoMedia(PathUtils.getTempFile());
            }
            finalResults = categories[filterCategory].buildMenu();
            return finalResults;
        }
    }

    /**
     * extraChars is passed straight to SpanUtils.indexOfAny; word searches pass null.
     */
    private static boolean containsChars(SpannableStringBuilder haystack, String needle, char[] extraChars) {
        return SpanUtils.indexOfAny(haystack, needle, 0, haystack.length(), extraChars) != -1;
    }

    private static boolean containsAnyWord(SpannableStringBuilder text, String[] words) {
        boolean found = false;
        for (String word : words) {
            if (word.length() > 0 && containsChars(text, word, null)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static boolean containsPath(List<NoteEntry> entries, String path) {
        for (NoteEntry e : entries) {
            if (e.fileName.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static SearchIndex instance;

    public static SearchIndex getInstance() {
        return instance;
    }

    /**
     * Creates the singleton once and loads it from search.dat, falling back to empty state when
     * load reports failure; later calls do not reload, and every path returns true.
     */
    public static boolean init(Context ctx) {
        if (instance == null) {
            instance = new SearchIndex();
            if (!instance.load(ctx, new File(PathUtils.getTempPath() + "search/search.dat"))) {
                instance.resetDefaults(ctx);
            }
        }
        return true;
    }

    @Override
    protected final void resetDefaults(Context ctx) {
        synchronized (lock) {
            entries.clear();
            for (int i = 0; i < categories.length; i++) {
                categories[i] = null;
            }
        }
    }

    @Override
    protected final byte[] encode() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(1);
        baos.write(entries.size());
        // Shared 8-byte scratch buffer, enough for a long, reused by every number write.
        byte[] buffer = new byte[8];
        try {
            for (Map.Entry<String, SearchCacheEntry> entry : entries.entrySet()) {
                CommonUtils.writeByteString(baos, entry.getKey());
                entry.getValue().writeTo(baos, buffer);
            }
            for (int i = 0; i < 4; i++) {
                if (categories[i] == null) {
                    baos.write(0);
                } else {
                    baos.write(1);
                    categories[i].write(baos, buffer);
                }
            }
        } catch (Exception ignored) {
        }
        return baos.toByteArray();
    }

    @Override
    protected final void decode(Context ctx, byte[] decompressed) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(decompressed);
        int formatVersion = bais.read();
        if (1 != formatVersion) {
            throw new IOException();
        }
        entries.clear();
        int entryCount = bais.read();
        byte[] buffer = new byte[8];
        for (int i = 0; i < entryCount; i++) {
            String query = CommonUtils.readShortString(bais);
            SearchCacheEntry entry = new SearchCacheEntry();
            entry.readFrom(bais, buffer);
            entries.put(query, entry);
        }
        // Any nonzero flag, including -1 at end of stream, makes a FontIndex and reads into it.
        for (int i = 0; i < 4; i++) {
            int flag = bais.read();
            if (flag == 0) {
                categories[i] = null;
            } else {
                categories[i] = new FontIndex();
                categories[i].read(bais, buffer);
            }
        }
    }

    /**
     * Counts without saving or changing any slot. Each flagged note changed since slot 0's version
     * adds one, and each cached slot-0 group whose note is unchanged and still present in either
     * store adds its range count. Two changed flagged notes plus an unchanged group with 3 ranges
     * give 5.
     */
    public final int countMatches() {
        synchronized (lock) {
            long newestTimestamp = 0;
            if (categories[0] != null) {
                newestTimestamp = categories[0].version;
            }
            ArrayList<NoteEntry> changedNotes = new ArrayList<>();
            // The returned stamps are ignored, so slot 0's version is not advanced here.
            NoteRegistry.getNotesStore().collectChanged(changedNotes, newestTimestamp);
            NoteRegistry.getArchiveStore().collectChanged(changedNotes, newestTimestamp);
            int count = 0;
            if (!changedNotes.isEmpty()) {
                for (NoteEntry note : changedNotes) {
                    if (note.flagged) {
                        count++;
                    }
                }
            }
            if (categories[0] != null) {
                for (FileIndex group : categories[0].groups) {
                    if (!containsPath(changedNotes, group.path) && group.ranges.length != 0
                            && (NoteRegistry.getNotesStore().findEntry(group.path) != null || NoteRegistry.getArchiveStore().findEntry(group.path) != null)) {
                        count += group.ranges.length;
                    }
                }
            }
            return count;
        }
    }


    /**
     * Returns matching entries sorted, or null for an empty query or, without taskDialog, for a
     * query never cached. With a taskDialog the cached hit list is refreshed: hits on changed
     * notes are dropped, then each changed note is re-tested on its style string, body text, each
     * element and each group child, stopping at the first hit. The entry is then stored and saved.
     */
    public final NoteEntry[] searchInternal(TextPageCache serverWorker, String rawQuery, boolean wordMode, TaskProgressDialog<?> taskDialog) {
        // The query is cut to 250 characters before lowercasing and trimming, which bounds the
        // cache key length.
        if (rawQuery.length() > 250) {
            rawQuery = rawQuery.substring(0, 250);
        }
        rawQuery = rawQuery.toLowerCase();
        rawQuery = rawQuery.trim();
        if (rawQuery.length() == 0) {
            return null;
        }
        NoteEntry[] results;
        NoteEntry[] rawResults;
        int resultIdx;
        synchronized (lock) {
            // cache keys are prefixed with "1" for word mode and "0" for phrase mode
            String cacheKey;
            String[] words = null;
            if (wordMode) {
                words = rawQuery.split("\\s+");
                if (words.length == 0) {
                    return null;
                }
                // Sorting makes word order irrelevant to the cache: "dog cat" and "cat dog" both
                // become the key "1cat dog".
                Arrays.sort(words);
                rawQuery = CommonUtils.joinWithChar(words, ' ');
                rawQuery = rawQuery.trim();
                if (rawQuery.length() == 0) {
                    return null;
                }
                cacheKey = "1" + rawQuery;
            } else {
                cacheKey = "0" + rawQuery;
            }
            SearchCacheEntry cacheEntry;
            // Without a dialog this is a cache-only lookup; nothing is rescanned or saved.
            if (taskDialog == null) {
                cacheEntry = entries.get(cacheKey);
                if (cacheEntry == null) {
                    return null;
                }
            } else {
                // Removing now and re-putting later moves the key to the end of the insertion
                // order for the eviction below.
                cacheEntry = entries.remove(cacheKey);
                long lastVersion = 0;
                if (cacheEntry != null) {
                    lastVersion = cacheEntry.timestamp;
                }
                if (cacheEntry == null) {
                    cacheEntry = new SearchCacheEntry();
                    cacheEntry.hitPaths = new String[0];
                }
                ArrayList<NoteEntry> changedNotes = new ArrayList<>();
                cacheEntry.timestamp = Math.max(NoteRegistry.getNotesStore().collectChanged(changedNotes, lastVersion),
                        NoteRegistry.getArchiveStore().collectChanged(changedNotes, lastVersion));
                if (!changedNotes.isEmpty()) {
                    LinkedList<String> surviving = new LinkedList<>();
                    if (cacheEntry != null) {
                        for (String path : cacheEntry.hitPaths) {
                            if (!containsPath(changedNotes, path)) {
                                surviving.add(path);
                            }
                        }
                    }
                    taskDialog.setMax(changedNotes.size());
                    int hitCount = 0;
                    // Scratch buffer of twice the query length, handed to indexOfAny for phrase
                    // matches.
                    char[] testBuffer = new char[rawQuery.length() * 2];
                    for (NoteEntry note : changedNotes) {
                        String noteStyle = note.style;
                        boolean styleMatch = false;
                        if (noteStyle != null) {
                            noteStyle = noteStyle.toLowerCase();
                            if (wordMode) {
                                for (String word : words) {
                                    if (noteStyle.indexOf(word) != -1) {
                                        styleMatch = true;
                                        break;
                                    }
                                }
                            } else if (noteStyle.indexOf(rawQuery) != -1) {
                                styleMatch = true;
                            }
                        }
                        // A style match counts without loading the note or calling serverWorker.
                        if (styleMatch) {
                            surviving.add(note.fileName);
                            continue;
                        }
                        NoteDocument doc = NoteDocument.loadEntry(note, 0, false);
                        if (doc == null || doc.encoded) {
                            taskDialog.incrementProgressBy(1);
                            continue;
                        }
                        if (doc.text != null && (wordMode && containsAnyWord(doc.text, words) || !wordMode && containsChars(doc.text, rawQuery, testBuffer))) {
                            // serverWorker.update runs for only the first 100 content hits of this
                            // refresh; later hits are still recorded.
                            if (hitCount++ < 100) {
                                serverWorker.update(doc);
                            }
                            surviving.add(doc.noteName);
                            continue;
                        }
                        // The loop ends at the first element or group child that matches, so
                        // content matching adds each note at most once.
                        for (Element el = (Element) doc.document.head; el != null; el = (Element) el.next) {
                            FiiSpannableStringBuilder elText = DrawTool.getSpannable(el);
                            if (elText != null && (wordMode && containsAnyWord(elText, words) || !wordMode && containsChars(elText, rawQuery, testBuffer))) {
                                if (hitCount++ < 100) {
                                    serverWorker.update(doc);
                                }
                                surviving.add(doc.noteName);
                                break;
                            }
                            if (el instanceof GroupElement) {
                                boolean groupMatch = false;
                                Iterator<Element> childIter = ((GroupElement) el).children.iterator();
                                while (childIter.hasNext()) {
                                    FiiSpannableStringBuilder childText = DrawTool.getSpannable(childIter.next());
                                    if (childText != null && (wordMode && containsAnyWord(childText, words) || !wordMode && containsChars(childText, rawQuery, testBuffer))) {
                                        if (hitCount++ < 100) {
                                            serverWorker.update(doc);
                                        }
                                        surviving.add(doc.noteName);
                                        groupMatch = true;
                                        break;
                                    }
                                }
                                if (groupMatch) {
                                    break;
                                }
                            }
                        }
                        taskDialog.incrementProgressBy(1);
                    }
                    cacheEntry.hitPaths = surviving.toArray(new String[0]);
                }
                entries.put(cacheKey, cacheEntry);
                // Dropping the first value in iteration order removes the entry refreshed longest
                // ago, leaving at most 50 queries.
                if (entries.size() > 50) {
                    Iterator<SearchCacheEntry> evictIter = entries.values().iterator();
                    evictIter.next();
                    evictIter.remove();
                }
                saveFile(PathUtils.getTempPath() + "search/", PathUtils.getTempPath() + "search/search.dat", "search");
                CommonUtils.createNoMedia(PathUtils.getTempFile());
            }
            rawResults = new NoteEntry[cacheEntry.hitPaths.length];
            resultIdx = 0;
            // Paths are resolved from last to first; a path whose note is in neither store is
            // skipped, and resultIdx counts the ones found.
            for (int i = rawResults.length - 1; i >= 0; i--) {
                NoteEntry foundEntry = NoteRegistry.getNotesStore().findEntry(cacheEntry.hitPaths[i]);
                if (foundEntry == null) {
                    foundEntry = NoteRegistry.getArchiveStore().findEntry(cacheEntry.hitPaths[i]);
                }
                if (foundEntry != null) {
                    rawResults[resultIdx++] = foundEntry;
                }
            }
        }
        synchronized (NoteRegistry.lock) {
            NoteRegistry.getNotesStore().setFilter(null);
            // Only the resolved prefix is sorted, by NoteEntry's natural ordering, while
            // NoteRegistry.lock is held.
            Arrays.sort(rawResults, 0, resultIdx);
            NoteRegistry.getNotesStore().flush();
        }
        // Trims the tail left empty by skipped paths; the array is returned as is when every path
        // resolved.
        results = rawResults.length > resultIdx ? Arrays.copyOf(rawResults, resultIdx) : rawResults;
        return results;
    }


    /**
     * Phrase-mode lookup that tests changed notes only against their style string, never their
     * content. It starts from the cached "0" entry when present, drops hits on changed notes, and
     * adds changed notes whose style contains the query. The new hit list is written onto the
     * cached object when one exists, but its timestamp, the map and the file stay unchanged.
     * Returns null for an empty query.
     */
    public final NoteEntry[] searchAll(String rawQuery) {
        NoteEntry[] finalResults = null;
        if (rawQuery.length() > 250) {
            rawQuery = rawQuery.substring(0, 250);
        }
        rawQuery = rawQuery.toLowerCase();
        rawQuery = rawQuery.trim();
        if (rawQuery.length() != 0) {
            NoteEntry[] rawResults;
            int resultIdx;
            synchronized (lock) {
                String cacheKey = "0" + rawQuery;
                SearchCacheEntry cacheEntry = entries.get(cacheKey);
                long newestTimestamp = 0;
                if (cacheEntry != null) {
                    newestTimestamp = cacheEntry.timestamp;
                }
                ArrayList<NoteEntry> changedNotes = new ArrayList<>();
                NoteRegistry.getNotesStore().collectChanged(changedNotes, newestTimestamp);
                NoteRegistry.getArchiveStore().collectChanged(changedNotes, newestTimestamp);
                if (cacheEntry == null) {
                    cacheEntry = new SearchCacheEntry();
                    cacheEntry.hitPaths = new String[0];
                }
                if (!changedNotes.isEmpty()) {
                    LinkedList<String> surviving = new LinkedList<>();
                    if (cacheEntry != null) {
                        for (String path : cacheEntry.hitPaths) {
                            if (!containsPath(changedNotes, path)) {
                                surviving.add(path);
                            }
                        }
                    }
                    for (NoteEntry note : changedNotes) {
                        String noteStyle = note.style;
                        if (noteStyle != null) {
                            noteStyle = noteStyle.toLowerCase();
                            if (noteStyle.indexOf(rawQuery) != -1) {
                                surviving.add(note.fileName);
                            }
                        }
                    }
                    cacheEntry.hitPaths = surviving.toArray(new String[0]);
                }
                rawResults = new NoteEntry[cacheEntry.hitPaths.length];
                resultIdx = 0;
                for (int i = rawResults.length - 1; i >= 0; i--) {
                    NoteEntry foundEntry = NoteRegistry.getNotesStore().findEntry(cacheEntry.hitPaths[i]);
                    if (foundEntry == null) {
                        foundEntry = NoteRegistry.getArchiveStore().findEntry(cacheEntry.hitPaths[i]);
                    }
                    if (foundEntry != null) {
                        rawResults[resultIdx++] = foundEntry;
                    }
                }
            }
            synchronized (NoteRegistry.lock) {
                NoteRegistry.getNotesStore().setFilter(null);
                Arrays.sort(rawResults, 0, resultIdx);
                NoteRegistry.getNotesStore().flush();
            }
            finalResults = rawResults.length > resultIdx ? Arrays.copyOf(rawResults, resultIdx) : rawResults;
        }
        return finalResults;
    }

    /**
     * With a pathQuery this is searchInternal's cache-only lookup, and bit 8 of categoryIndex
     * selects word mode. Otherwise the index picks a slot: 4 reads slot 3, 3 reads slot 2, any
     * other value with bit 2 set reads slot 0, and the rest read slot 1. A slot that was never
     * built gives null.
     */
    public final NoteEntry[] getResults(int categoryIndex, String pathQuery) {
        if (pathQuery != null) {
            NoteEntry[] results = searchInternal(null, pathQuery, (categoryIndex & 8) == 8, null);
            return results;
        } else {
            NoteEntry[] results;
            synchronized (lock) {
                if (categoryIndex == 4) {
                    if (categories[3] == null) {
                        results = null;
                    } else {
                        results = categories[3].resolveFonts();
                    }
                } else if (categoryIndex == 3) {
                    if (categories[2] == null) {
                        results = null;
                    } else {
                        results = categories[2].resolveFonts();
                    }
                } else if ((categoryIndex & 2) == 2) {
                    if (categories[0] == null) {
                        results = null;
                    } else {
                        results = categories[0].resolveFonts();
                    }
                } else {
                    if (categories[1] == null) {
                        results = null;
                    } else {
                        results = categories[1].resolveFonts();
                    }
                }
            }
            return results;
        }
    }
}
