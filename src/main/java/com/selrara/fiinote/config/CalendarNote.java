/*
 * Holds the content of a single calendar note as an ElementLayer, loaded from and saved to
 * calendar/<name>.ntc under the notes path as UTF-8 packed text. The changed flag on the layer
 * decides whether save writes anything at all. save requires a loaded CalendarIndex, because after
 * writing the file it stores the file's new modification time in the index, or drops the entry
 * when the note is empty.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;
import com.gartabex.freenote.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class CalendarNote extends FileBackedSettings {
    /**
     * The note's elements; their size and changed flag drive encode and save.
     */
    public ElementLayer notes = new ElementLayer();
    private final String name;

    public CalendarNote(String str) {
        this.name = str;
    }

    /**
     * Returns the layer as packed text, or null when empty; an IOException is ignored and whatever
     * was written so far is returned.
     */
    public final String toText() {
        String str = null;
        if (!this.notes.isEmpty()) {
            CharArrayWriter charArrayWriter = new CharArrayWriter(8192);
            PackedWriter packedWriter = new PackedWriter(charArrayWriter);
            try {
                this.notes.write(packedWriter, null);
                packedWriter.close();
            } catch (IOException e) {
            }
            str = charArrayWriter.toString();
        }
        return str;
    }

    @Override
    protected final void decode(Context context, byte[] bArr) throws IOException {
        this.notes.read(null, null, new PackedReader(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bArr), "UTF-8"), 8192)), null, 100, false, null, 0, null);
    }

    public final boolean load(Context context) {
        // Uses the same file name that CalendarIndex lists and checks.
        return load(context, new File(PathUtils.getNotesPath() + "calendar/" + this.name + ".ntc"));
    }

    @Override
    protected final void resetDefaults(Context context) {
        // Marks a non-empty layer as changed so that the next save writes it.
        if (this.notes.size > 0) {
            this.notes.changed = true;
        }
    }

    /**
     * Returns false when the index is not loaded or the write fails, and returns true when nothing
     * changed.
     */
    public final boolean save(Context context) {
        CalendarIndex cti = CalendarIndex.getInstance();
        if (cti == null) {
            return false;
        }
        // Locks the index before the note, the same order as any other code that holds both locks
        // must use.
        synchronized (cti.lock) {
            synchronized (this.lock) {
                if (this.notes.changed) {
                    if (!saveFile(PathUtils.getNotesPath() + "calendar/", PathUtils.getNotesPath() + "calendar/" + this.name + ".ntc", this.name)) {
                        Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
                        // changed stays true here, so a later save tries again.
                        return false;
                    }
                    if (this.notes.size == 0) {
                        cti.timestamps.remove(this.name);
                    } else {
                        // Records the file's new time so collectChanged sees this note as changed
                        // against sync state.
                        cti.timestamps.put(this.name, Long.valueOf(new File(PathUtils.getNotesPath() + "calendar/" + this.name + ".ntc").lastModified()));
                    }
                    cti.saveIndex();
                    Toast.makeText(context, R.string.saved, Toast.LENGTH_LONG).show();
                    this.notes.changed = false;
                }
            }
            return true;
        }
    }

    @Override
    protected final byte[] encode() {
        // An empty note encodes as null.
        if (this.notes.size == 0) {
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            PackedWriter writer = new PackedWriter(new BufferedWriter(new OutputStreamWriter(baos, "UTF-8"), 8192));
            this.notes.write(writer, null);
            writer.close();
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
