/*
 * Underline span with no serialized payload: read consumes nothing and returns 0, write emits
 * nothing, and copy makes a fresh instance.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

public class FiiUnderlineSpan extends UnderlineSpan implements SerializableStyle {

    @Override
    public final int getTypeId() {
        return 34;
    }

    @Override
    public final int read(String alias, String fileId, int size, boolean filter, PackedReader in, LoadRequest dialog, int[] strokesCounts) {
        return 0;
    }

    @Override
    public final void write(PackedWriter out) {

    }

    @Override
    public final SerializableStyle copy() {
        return new FiiUnderlineSpan();
    }

    @Override
    public final int getCode() {
        return 6;
    }

    /**
     * Paint in STROKE style gets no underline; any other style does.
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        if (tp.getStyle() != Paint.Style.STROKE)
            tp.setUnderlineText(true);
    }
}
