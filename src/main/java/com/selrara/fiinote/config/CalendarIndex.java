/*
 * Keeps one shared, file-backed table of calendar note names and their last-modified times, stored
 * in calendar/index.cti under the notes path. The static load, reset and getInstance methods
 * manage a single instance, and getInstance returns null until a load succeeds. Each lookup,
 * change and encode holds the inherited lock, and the methods that change an entry write the whole
 * index back straight away. collectChanged compares the cached times with the first value that a
 * SyncState holds for each name, and lists the notes whose times differ.
 */
package com.selrara.fiinote.config;

import android.content.Context;

import com.selrara.fiinote.storage.notes.LongList;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class CalendarIndex extends FileBackedSettings {
    /**
     * Shared instance; it is null before load and after reset, and also after a failed load.
     */
    private static CalendarIndex instance = null;
    /**
     * Maps a note name without ".ntc" to a millisecond timestamp; CalendarNote.save edits it
     * directly while holding this object's lock.
     */
    public final HashMap<String, Long> timestamps = new HashMap<>();

    /**
     * Turns a note file name into its note name, e.g. "day.ntc" becomes "day" by cutting 4
     * characters, while "index.cti" gives null and is skipped.
     */
    private static String stripExtension(String str) {
        if (str == null || !str.endsWith(".ntc")) {
            return null;
        }
        return str.substring(0, str.length() - 4);
    }

    public static void reset() {
        instance = null;
    }

    public static boolean load(Context context) {
        if (instance == null) {
            instance = new CalendarIndex();
        }
        // A failed load clears the instance, so getInstance returns null and CalendarNote.save
        // refuses to save.
        if (instance.load(context, new File(PathUtils.getNotesPath() + "calendar/index.cti"))) {
            return true;
        }
        instance = null;
        return false;
    }

    public static CalendarIndex getInstance() {
        return instance;
    }

    // Index layout: entry count, then name and timestamp pairs.
    @Override
    protected final void decode(Context context, byte[] bArr) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bArr);
        // Scratch buffer of 8 bytes, large enough for the long values and reused for each read.
        byte[] scratch = new byte[8];
        synchronized (this.lock) {
            // Clearing first makes decode replace the table rather than merge into it.
            this.timestamps.clear();
            int entryCount = CommonUtils.readInt(bais, scratch);
            for (int i = 0; i < entryCount; i++) {
                String key = CommonUtils.readShortString(bais);
                long value = CommonUtils.readLong(bais, scratch);
                this.timestamps.put(key, Long.valueOf(value));
            }
        }
    }

    /**
     * Adds to linkedList the name of each .ntc file whose local time is missing from syncState or
     * differs from its first stored value there.
     */
    public final void collectChanged(SyncState syncState, LinkedList<String> linkedList) {
        String[] fileNames = new File(PathUtils.getNotesPath() + "calendar/").list();
        if (fileNames != null) {
            synchronized (this.lock) {
                for (String fileName : fileNames) {
                    String noteName = stripExtension(fileName);
                    if (noteName != null) {
                        // getLastModified takes the same lock again, which Java allows, and may
                        // add an entry and rewrite the index during this scan.
                        long localTimestamp = getLastModified(noteName);
                        // A time of 0 means the file has no readable modification time, so such a
                        // note is not reported.
                        if (localTimestamp != 0) {
                            Long remoteTimestamp = LongList.firstValue(syncState.folderIds.get(noteName));
                            if (remoteTimestamp == null || remoteTimestamp.longValue() != localTimestamp) {
                                linkedList.add(noteName);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void setTimestamp(String str, long timestamp) {
        synchronized (this.lock) {
            this.timestamps.put(str, Long.valueOf(timestamp));
            // The index is saved inside the lock so the file matches the map as it was after this
            // put.
            saveIndex();
        }
    }

    public final void listNames(LinkedList<String> linkedList) {
        String[] fileNames = new File(PathUtils.getNotesPath() + "calendar/").list();
        if (fileNames != null) {
            synchronized (this.lock) {
                for (String fileName : fileNames) {
                    String noteName = stripExtension(fileName);
                    if (noteName != null) {
                        linkedList.add(noteName);
                    }
                }
            }
        }
    }

    public final boolean noteExists(String str) {
        boolean exists;
        synchronized (this.lock) {
            exists = new File(PathUtils.getNotesPath() + "calendar/" + str + ".ntc").exists();
        }
        return exists;
    }

    /**
     * Returns the cached time, or else the file's lastModified, which is 0 when the file is
     * missing; only a nonzero time is cached and saved.
     */
    public final long getLastModified(String str) {
        Long timestamp;
        synchronized (this.lock) {
            timestamp = this.timestamps.get(str);
            if (timestamp == null) {
                timestamp = Long.valueOf(new File(PathUtils.getNotesPath() + "calendar/" + str + ".ntc").lastModified());
                if (timestamp.longValue() != 0) {
                    this.timestamps.put(str, timestamp);
                    saveIndex();
                }
            }
        }
        return timestamp.longValue();
    }

    @Override
    protected final void resetDefaults(Context context) {
        synchronized (this.lock) {
            this.timestamps.clear();
        }
    }

    public final void remove(String str) {
        synchronized (this.lock) {
            // The index is rewritten only when an entry was actually removed.
            if (this.timestamps.remove(str) != null) {
                saveIndex();
            }
        }
    }

    @Override
    protected final byte[] encode() {
        byte[] scratch = new byte[8];
        synchronized (this.lock) {
            // An empty table encodes as null, leaving the outcome to saveFile.
            if (this.timestamps.size() == 0) {
                return null;
            }
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Same layout that decode reads: an int count, then each key as a byte string
                // followed by a long.
                CommonUtils.writeInt32(baos, this.timestamps.size(), scratch);
                for (Map.Entry<String, Long> entry : this.timestamps.entrySet()) {
                    CommonUtils.writeByteString(baos, entry.getKey());
                    CommonUtils.writeLong(baos, entry.getValue().longValue(), scratch);
                }
                return baos.toByteArray();
            } catch (Exception e) {
                return null;
            }
        }
    }

    public final boolean saveIndex() {
        return saveFile(PathUtils.getNotesPath() + "calendar/", PathUtils.getNotesPath() + "calendar/index.cti", "idx");
    }
    /**
     * Same check as noteExists, under another name.
     */
    public final boolean exists(String name) {
        return noteExists(name);
    }
}
