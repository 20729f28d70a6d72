/*
 * Serializable paragraph-alignment span that hands its stored Layout.Alignment to Android's text
 * layout and persists it as one small code: 0 for normal, 1 for opposite and 2 for anything else,
 * which reads back as center.
 */
package com.selrara.fiinote.text;

import android.text.Layout.Alignment;
import android.text.style.AlignmentSpan;

import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public final class AlignmentStyle implements AlignmentSpan, SerializableStyle {

    public Alignment alignment;

    protected AlignmentStyle() {

    }

    public AlignmentStyle(Alignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public final int getTypeId() {
        return 33;
    }

    @Override
    public final int read(String alias, String fileId, int size, boolean filter, PackedReader in, LoadRequest dialog, int[] strokesCounts) throws IOException {
        int code = in.readOffsetChar();
        // Any code other than 0 and 1 maps to center, so a stored 7 loads as ALIGN_CENTER.
        this.alignment = code == 0 ? Alignment.ALIGN_NORMAL : code == 1 ? Alignment.ALIGN_OPPOSITE : Alignment.ALIGN_CENTER;
        return 2;
    }

    @Override
    public final void write(PackedWriter out) throws IOException {
        // A null alignment falls through to the last branch and is written as 2.
        out.writeShort(alignment == Alignment.ALIGN_NORMAL ? 0 : alignment == Alignment.ALIGN_OPPOSITE ? 1 : 2);
    }

    @Override
    public final Alignment getAlignment() {
        return alignment;
    }

    @Override
    public final SerializableStyle copy() {
        return new AlignmentStyle(alignment);
    }

    @Override
    public final int getCode() {
        return 1;
    }
}
