/*
 * Holds one row of a note list: a note with its alarm flag and depth, a folder alarm, a type-only
 * marker, or a header carrying position and count values. Each constructor fills its own subset of
 * the public fields, so which fields mean anything depends on the constructor used. isLeaf and
 * equals read only note, hint and level.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.config.AlarmStore;

public final class ListEntry {
    public String key;
    public int level;
    public Alarm folder;
    public NoteEntry note;
    public String summary;
    public String hint;
    public int type;
    public boolean cached;
    public boolean checked;
    /**
     * Stays -1 unless the four-argument header constructor sets it.
     */
    public int position = -1;
    public int count;
    public int extra;
    public int startPos;
    public int endPos;
    public int scrollPos;
    public int anchor;
    public String label;

    public ListEntry(NoteEntry file, boolean checked, int depth) {
        this.note = file;
        key = this.note.fileName;
        summary = this.note.folder;
        // cached records whether AlarmStore holds an active alarm keyed by the note's file name.
        // Any exception from the lookup is treated as no alarm.
        try {
            this.cached = AlarmStore.getInstance().getActiveAlarmById(key) != null;
        } catch (Exception e) {
            cached = false;
        }
        this.checked = checked;
        this.level = depth;
    }

    public ListEntry(String tag, int startPosition, int totalCount, int totalExtra) {
        hint = tag;
        this.position = startPosition;
        count = totalCount;
        extra = totalExtra;
    }

    public ListEntry(String noteName, String summary1, int startPosition, int endPosition, int totalCount, int totalExtra) {
        // With no note name only the summary is stored and hint becomes an empty string. The
        // position and scroll values then stay at zero.
        if (noteName == null) {
            this.summary = summary1;
            this.hint = "";
        } else {
            key = noteName;
            this.summary = summary1;
            startPos = startPosition;
            endPos = endPosition;
            scrollPos = totalCount;
            anchor = totalExtra;
        }
    }

    public ListEntry(NoteEntry file, boolean checked) {
        this(file, checked, 0);
    }

    public ListEntry(Alarm folder) {
        this.folder = folder;
    }

    public ListEntry(int type) {
        this.type = type;
    }

    public final boolean isLeaf() {
        // True only for a top-level note entry. Header entries have a non-null hint and nested
        // notes have a nonzero level, so both give false.
        return hint == null && level == 0 && note != null;
    }

    @Override
    public final boolean equals(Object other) {
        boolean areEqual = true;
        if (this != other) {
            if ((other instanceof ListEntry)) {
                ListEntry otherEntry = (ListEntry) other;
                // Two entries match only when both refer to the same note object. Two distinct
                // entries without a note never compare equal.
                areEqual = note != null && this.note == otherEntry.note;
            } else {
                areEqual = false;
            }
        }
        return areEqual;
    }
}
