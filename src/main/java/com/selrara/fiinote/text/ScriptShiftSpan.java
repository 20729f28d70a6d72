/*
 * Moves text up or down by half the paint's ascent and serializes the direction as one unit.
 * Offset 2 lowers the text and any other value raises it. Both paint hooks set the same shift so
 * that measuring and drawing agree.
 */
package com.selrara.fiinote.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public class ScriptShiftSpan extends MetricAffectingSpan implements SerializableStyle {

    /**
     * Only the value 2 is treated specially; every other value gives the raised position.
     */
    public int offset;

    protected ScriptShiftSpan() {
    }
    
    public ScriptShiftSpan(int offset) {
        this.offset = offset;
    }

    @Override
    public final int getTypeId() {
        return 34;
    }

    @Override
    public final int read(String workingDir, String image, int version, boolean fiipack,
            PackedReader reader, LoadRequest taskId, int[] extra) throws IOException {
        this.offset = reader.readOffsetChar();
        return 1;
    }

    @Override
    public final void write(PackedWriter w) throws IOException {
        w.writeShort(offset);
    }

    @Override
    public final SerializableStyle copy() {
        return new ScriptShiftSpan(offset);
    }

    @Override
    public final int getCode() {
        return 107;
    }

	@Override
	public void updateDrawState(TextPaint paint) {
        if (offset == 2) {
            // Ascent is negative, so an ascent of -20 gives a shift of 10 px, moving the baseline
            // down; the else branch gives -10, moving it up. The shift is assigned rather than
            // added, so it replaces any shift set before on this paint.
            paint.baselineShift =  - (int)(paint.ascent() / 2);
        } else {
            paint.baselineShift = (int)(paint.ascent() / 2);
        }
    }

	@Override
	public void updateMeasureState(TextPaint paint) {
        if (offset == 2) {
            // Same rule as updateDrawState, so measured line height matches the drawn position.
            paint.baselineShift =  - (int)(paint.ascent() / 2);
        } else {
            paint.baselineShift = (int)(paint.ascent() / 2);
        }
	}
}
