/*
 * Keeps an in-memory settings object in step with one file: subclasses turn their fields into
 * bytes and back, and this base class decides when to reread and how to write. load rereads only
 * when forced or when the file's whole-second modification time or size differs from what was last
 * recorded. readFile takes a shared file lock, decodes, and falls back to defaults when the file
 * is missing. saveFile records the same time and size after writing, and all three paths
 * synchronize on the one shared lock object.
 */
package com.selrara.fiinote.config;

import android.content.Context;

import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public abstract class FileBackedSettings {

    /**
     * Public so subclass setters can hold it across a field change and its save; saveFile, load
     * and readFile all synchronize on it as well.
     */
    public final Object lock = new Object();
    /**
     * Modification time cut to whole seconds; 0 marks a missing file or a failed read, which turns
     * off the length comparison in load.
     */
    private long lastModified;
    private long fileLength;
    /**
     * Starts true so the first load reads the file even if its time and size happen to match the
     * zeroed fields.
     */
    private boolean needsReload = true;

    /**
     * Any exception thrown here lands in readFile's catch, which deletes the file and reads again,
     * ending in resetDefaults.
     */
    protected abstract void decode(Context context, byte[] data) throws Exception;

    protected abstract void resetDefaults(Context context);

    /**
     * Returning null makes saveFile delete the file instead of writing it.
     */
    protected abstract byte[] encode();

    public final boolean saveFile(String noteDir, String filePath, String tempPrefix) {
        synchronized (this.lock) {
            byte[] b;
            File file = new File(filePath);
            b = encode();
            if (b == null) {
                if (!file.exists()) {
                    return true;
                }
                if (!file.delete()) {
                    return false;
                }
            } else {
                try {
                    if (!CommonUtils.writeFileAtomic(noteDir, filePath, tempPrefix, b, -1L, -1L)) {
                        return false;
                    }
                } catch (Exception e2) {
                    return false;
                }
            }
            // Stored cut to seconds, the same way load compares, so the next load sees no change
            // and does not reread the file just written.
            this.lastModified = ((file.lastModified() / 1000) * 1000);
            this.fileLength = file.length();
            return true;
        }
    }

    public final boolean load(Context context, File file) {
        boolean success = true;
        synchronized (this.lock) {
            // Rereads when forced, when the second-rounded time differs, or when a file was seen
            // before and its length changed; e.g. a stored 12000 and a file time of 12700 round
            // equal, so only a length change would trigger a reread.
            if (this.needsReload || this.lastModified != ((file.lastModified() / 1000) * 1000) || !(this.lastModified == 0 || this.fileLength == file.length())) {
                this.needsReload = false;
                if (!readFile(context, file)) {
                    success = false;
                }
            }
        }
        return success;
    }

    private boolean readFile(Context context, File file) {
        boolean success;
        synchronized (this.lock) {
            if (!file.exists()) {
                resetDefaults(context);
                this.lastModified = 0;
                this.fileLength = 0;
                success = true;
            } else if (file.canRead() && file.isFile()) {
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    byte[] data = null;
                    FileLock lock = null;
                    boolean overlapped = false;
                    FileChannel channel = inputStream.getChannel();
                    int i = 0;
                    // try the shared lock up to six times, one second apart
                    while (true) {
                        if (i > 5) {
                            break;
                        }
                        try {
                            lock = channel.tryLock(0, Long.MAX_VALUE, true);
                        } catch (OverlappingFileLockException e) {
                            // This process already holds an overlapping lock on the file, so
                            // reading goes ahead without taking one of its own.
                            overlapped = true;
                            break;
                        } catch (Exception e2) {
                            lock = null;
                        }
                        if (lock != null) {
                            break;
                        }
                        // Sleeps after every failed try, including the sixth, so giving up takes
                        // about six seconds and ends with the stream closed and a failed load.
                        Thread.sleep(1000);
                        i++;
                    }
                    if (overlapped || lock != null) {
                        data = CommonUtils.readAll(inputStream, lock);
                        if (data == null) {
                            throw new Exception();
                        }
                    } else {
                        try {
                            inputStream.close();
                        } catch (Exception e3) {
                        }
                    }
                    if (data == null) {
                        this.lastModified = 0;
                        success = false;
                    } else {
                        decode(context, data);
                        this.lastModified = ((file.lastModified() / 1000) * 1000);
                        this.fileLength = file.length();
                        success = true;
                    }
                } catch (Throwable e4) {
                    // Content that cannot be read or decoded is deleted and read again, which then
                    // takes the missing-file branch and restores defaults; if deletion fails, the
                    // load fails.
                    if (!file.exists() || file.delete()) {
                        success = readFile(context, file);
                    } else {
                        this.lastModified = 0;
                        success = false;
                    }
                }
            } else {
                this.lastModified = 0;
                success = false;
            }
        }
        return success;
    }
}
