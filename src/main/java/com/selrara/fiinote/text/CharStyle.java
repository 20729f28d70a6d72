/*
 * Mutable per-glyph record that holds a handwritten InkStroke run with its display flags and
 * colors, linked to neighbouring records through next and prev. setColor derives the dark flag
 * from the fill color. copy rebuilds the record with a copy of the run, so copy, clone and
 * applyMatrix all need run to be set.
 */
package com.selrara.fiinote.text;

import android.graphics.Matrix;

import com.selrara.fiinote.editor.core.write.InkStroke;

public final class CharStyle {

    public final transient int id;
    public CharStyle next;
    public CharStyle prev;
    public InkStroke run;
    public transient int start;
    public transient int end;
    public transient int length;
    public transient int rowIndex;
    public int textColor;
    public boolean italic;
    public boolean visible;
    public boolean dark;
    public boolean selecting;
    public boolean highlighted;
    public int offsetLevel;
    public int color;
    public transient boolean dirty;

    /**
     * Leaves run null, so copy and applyMatrix must not be called until run is assigned.
     */
    protected CharStyle(int id) {
        this.id = id;
    }

    public CharStyle(int id, InkStroke run, int start, int end, int length, int textColor, boolean italic, int color, int offsetLevel, boolean visible, boolean selecting, boolean highlighted, boolean dirty) {
        this.id = id;
        this.run = run;
        this.start = start;
        this.end = end;
        this.length = length;
        this.textColor = textColor;
        this.italic = italic;
        this.visible = visible;
        setColor(color);
        this.selecting = selecting;
        this.highlighted = highlighted;
        this.dirty = dirty;
        this.offsetLevel = offsetLevel;
    }

    public final CharStyle copy() {
        return new CharStyle(id, run.copy(), start, end, length, textColor, italic, color, offsetLevel, visible, selecting, highlighted, dirty);
    }

    /**
     * A color of 0 means no fill and forces dark to false. Otherwise the low three bytes are
     * squared and summed: 0x808080 gives 3*128*128 = 49152, which is below 63075 and counts as
     * dark, while 0xFFFFFF gives 195075 and does not.
     */
    public final void setColor(int color) {
        this.color = color;
        if (color != 0) {
            int r = color & 0xff;
            int g = (color >> 8) & 0xff;
            int b = (color >> 16) & 0xff;
            dark = r * r + g * g + b * b < 63075;
        } else
            dark = false;
    }

    public final void setItalic(boolean italic) {
        if (this.italic != italic) {
            this.italic = italic;
            dirty = false;
        }
    }

    public final boolean applyMatrix(float factor, Matrix matrix) {
        if (run.applyScale(factor, matrix)) {
            dirty = false;
            return true;
        }
        return false;
    }

    @Override
    public final Object clone() {
        return copy();
    }
}
