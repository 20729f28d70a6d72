/*
 * Caches note previews in a list capped at 300 entries, holding one of two kinds at a time.
 * getPage and update store per-note PageEntry objects, also indexed by file name in a map; getSpan
 * stores PageSpanEntry objects that are found only by scanning the list. Switching between the two
 * kinds clears everything, tracked by the initialized flag. Page entries keep a trimmed first line
 * of text and a thumbnail path. Span entries copy a text range from a note's main text or from a
 * numbered text element. Every access to the list and map holds one lock.
 */
package com.selrara.fiinote.pagecache;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ParagraphStyle;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.SerializableStyle;
import com.selrara.fiinote.text.TextStyleSpan;
import com.selrara.fiinote.util.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public final class TextPageCache {
    
    private final Object lock = new Object();
    
    private NodeList lru = new NodeList();
    private HashMap<String, PageEntry> entries = new HashMap<String, PageEntry>();
    
    /**
     * Cuts n.text in place: it skips to where the content starts, stops at the first newline and
     * caps the length at 50 characters. For example, a newline 70 characters after the content
     * start keeps 50 characters, and a newline 12 characters after it keeps 12.
     */
    private static void fillPreview(PageEntry e, NoteDocument n) {
        // hasText takes the document's rtl flag as is.
        e.hasText = n.rtl;
        int start = SpanUtils.findContentStart(n.text);
        // A start of -1, or a start at the very end of the text, means there is no content and so
        // no preview.
        if (start == -1 || start == n.text.length()) {
            e.preview = null;
            return;
        }
        n.text.delete(0, start);
        int end = TextUtils.indexOf(n.text, '\n');
        if (end == -1)
            end = n.text.length();
        end = end > 50 ? 50 : end;
        // A first line of length 0 gives no preview.
        if (end == 0) {
            e.preview = null;
            return;
        }
        if (end < n.text.length())
            n.text.delete(end, n.text.length());
        // n.text is cast to SpannableStringBuilder here, so it must be one; emptiness is checked
        // again after normalizing.
        SpanUtils.normalizeSpans((SpannableStringBuilder) n.text);
        if (n.text.length() == 0)
            e.preview = null;
        else {
            e.preview = n.text;
            SerializableStyle[] spans = e.preview.getSpans(0, e.preview.length(), SerializableStyle.class);
            // Paragraph styles and TextStyleSpan instances are stripped from the preview; other
            // SerializableStyle spans stay.
            for (SerializableStyle s : spans) {
                if (s instanceof ParagraphStyle || s instanceof TextStyleSpan)
                    e.preview.removeSpan(s);
            }
        }
    }
    
    /**
     * Empties the list and the map and forgets getSpan's last loaded file. It takes the lock
     * itself, which is fine when called from inside getPage or getSpan because Java monitors are
     * reentrant.
     */
    private void reset() {
        synchronized (lock) {
            lru.clear();
            entries.clear();
            lastFile = null;
        }
    }
    
    /**
     * Set only by disable. While true, lookups return a fresh entry holding just the key, and
     * update does nothing.
     */
    private boolean disabled;
    // true while the cache holds page entries, false while it holds span entries
    private boolean initialized;
    
    /**
     * The file last loaded by getSpan; later calls for the same key within one second reuse it.
     */
    private NoteDocument lastFile;
    private long lastFileTime;
    
    /**
     * Returns the cached entry when its version equals the note's modifiedTime. Otherwise it loads
     * the note and stores a new entry, which replaces the old one in the map.
     */
    public final PageEntry getPage(NoteEntry note) {
        PageEntry e;
        if (disabled) {
            e = new PageEntry();
            e.key = note.fileName;
            return e;
        }
        synchronized (lock) {
            // Coming from span mode, the span entries are cleared before any page entry is stored.
            if (!initialized) {
                initialized = true;
                reset();
            }
            e = entries.get(note.fileName);
            if (e != null && e.version == note.modifiedTime)
                return e;
            NoteDocument n = NoteDocument.loadEntry(note, 0, false);
            e = new PageEntry();
            e.key = note.fileName;
            e.version = note.modifiedTime;
            entries.put(note.fileName, e);
            lru.addLast(e);
            // Beyond 300 entries, the list head, which is the oldest, is removed from both the map
            // and the list.
            if (lru.size > 300) {
                entries.remove(((PageEntry) lru.head).key);
                lru.remove(lru.head);
            }

            // A thumbnail path is set only for a loaded, unencoded note that has no text or has
            // graphics.
            if (n == null || n.encoded || (n.text != null || n.document.containsText()) && !n.document.containsGraphics()) {
            } else {
                e.thumbnailPath = note.thumbnailPath();
            }
            // Null, encoded or text-less notes stay cached without a preview but with their
            // version, so they are not reloaded until modified.
            if (n == null || n.encoded || n.text == null)
                return e;
            fillPreview(e, n);
            return e;
        }
    }
    
    /**
     * Scans the list for an entry with the same key, page, start and end. On a miss it adds a new
     * entry, loading the note file unless the last loaded file has this key and is under a second
     * old.
     */
    public final PageSpanEntry getSpan(String category, String key, int page, int start, int end) {
        PageSpanEntry p;
        if (disabled) {
            p = new PageSpanEntry();
            p.key = key;
            return p;
        }
        synchronized (lock) {
            // Coming from page mode, the page entries are cleared first.
            if (initialized) {
                initialized = false;
                reset();
            }
            p = (PageSpanEntry) lru.head;
            while (p != null) {
                if (p.key.equals(key) && p.page == page && p.start == start && p.end == end) {
                    return p;
                }
                p = (PageSpanEntry) p.next;
            }
            p = new PageSpanEntry();
            p.key = key;
            p.page = page;
            p.start = start;
            p.end = end;
            // The entry is cached before its preview is filled, so a lookup that finds no text is
            // still returned by later identical calls.
            lru.addLast(p);
            // Span entries are not in the map, so eviction only removes the list head.
            if (lru.size > 300) {
                lru.remove(lru.head);
            }
            long now = System.currentTimeMillis();
            // Two calls for the same key 400 ms apart share one load; 1500 ms apart, the file is
            // read again.
            if (lastFile == null || now - lastFileTime > 1000 || !key.equals(lastFile.noteName)) {
                lastFileTime = now;
                lastFile = NoteDocument.loadFile(category, key, new File(NoteDocument.getNoteFile(category, key)), 0, false);
            }
            NoteDocument n = lastFile;
            if (n == null || n.encoded)
                return p;
            p.hasText = n.rtl;
            // Page 0 copies from the main text and needs start < end <= text length; otherwise the
            // entry has no preview.
            if (page == 0) {
                if (n.text == null || end > n.text.length() || start >= end)
                    return p;
                p.preview = SpanUtils.copy(n.text, start, end, null, null, 1f, true, false);
                return p;
            }
            // pages after 0 count the text-bearing elements, including those inside groups
            int[] pageIndex = {1};
            Element e = (Element) n.document.head;
            while (e != null) {
                FiiSpannableStringBuilder builder = DrawTool.getSpannable(e);
                if (builder == null) {
                    // Only one level of grouping is searched: a child with no spannable is
                    // skipped, even if it is itself a group.
                    if (e instanceof GroupElement) {
                        Iterator<Element> it = ((GroupElement) e).children.iterator();
                        while (it.hasNext()) {
                            builder = DrawTool.getSpannable(it.next());
                            if (builder == null)
                                continue;
                            if (pageIndex[0]++ == page) {
                                if (builder == null || end > builder.length() || start >= end)
                                    return p;
                                p.preview = SpanUtils.copy(builder, start, end, null, null, 1f, true, false);
                                return p;
                            }
                        }
                    }
                    e = (Element) e.next;
                    continue;
                }
                if (pageIndex[0]++ == page) {
                    if (builder == null || end > builder.length() || start >= end)
                        return p;
                    p.preview = SpanUtils.copy(builder, start, end, null, null, 1f, true, false);
                    return p;
                }
                e = (Element) e.next;
            }
            // A page number past the last text element leaves the entry without a preview.
            return p;
        }
    }
    
    /**
     * Clears all entries, then makes later getPage and getSpan calls return bare entries and makes
     * update do nothing.
     */
    public final void disable() {
        reset();
        disabled = true;
    }

    /**
     * Refreshes or creates the page entry for a document, using the same 300-entry eviction as
     * getPage. In span mode it returns at once, so span entries are not touched.
     */
    public final void update(NoteDocument n) {
        if (disabled)
            return;
        synchronized (lock) {
            if (!initialized)
                return;
            PageEntry e = entries.get(n.noteName);
            if (e == null) {
                e = new PageEntry();
                e.key = n.noteName;
                entries.put(n.noteName, e);
                lru.addLast(e);
                if (lru.size > 300) {
                    entries.remove(((PageEntry) lru.head).key);
                    lru.remove(lru.head);
                }
            }
            // Cleared first, so an encoded document leaves an entry with version 0 and no preview,
            // which getPage reloads unless the note's modifiedTime is also 0.
            e.preview = null;
            e.version = 0;
            if (n == null || n.encoded)
                return;
            e.version = n.modifiedTime;
            // Uses the same thumbnail rule as getPage, but builds the path from the notes
            // directory plus thumbnail.jpg.
            if ((n.text != null || n.document.containsText()) && !n.document.containsGraphics()) {
            } else {
                e.thumbnailPath = NoteDocument.getNotesDir(n.category, n.noteName) + "thumbnail.jpg";
            }
            if (n.text == null)
                return;
            // fillPreview trims n.text in place, so the caller's document keeps only the preview
            // text after this call.
            fillPreview(e, n);
            return;
        }
    }
}
