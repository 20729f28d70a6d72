/*
 * Places and paints a small dotted panel beside the caret of the note's text field. updatePosition
 * reads the lower selection end and the text Layout, then caches the caret x and the line top,
 * bottom and baselines, shifted by a vertical offset. draw uses those cached values with a
 * horizontal offset to fill a background-colored rectangle and paint size dot groups taken from
 * levels. The panel extends left of the caret in right-to-left notes and right of it otherwise,
 * moved by shiftX to stay in view. A caretX of -10000 means hidden, so updatePosition must place
 * the caret before draw paints anything.
 */
package com.selrara.fiinote.caret;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;

import java.util.Random;

public final class CaretDrawer {
    private CaretState activeState;
    public float baseline;
    private Paint dotPaint;
    public float caretX;
    public float lineTop;
    public float shiftX;
    public float prevBaseline;
    public float panelEdge;
    public float lineBottom;
    public float offsetX;
    /**
     * Number of dot groups to paint; it must not exceed levels.length (30), since drawDots reads
     * levels[i] for every i below size.
     */
    public int size = 0;
    public int[] levels = new int[30];
    public Random random = new Random();
    private int lastSelectionStart = -1;
    private int lastWidth;
    private FiiNote note;
    private CaretState impl;

    public CaretDrawer(FiiNote editor) {
        this.note = editor;
        this.impl = new DefaultCaretState(editor, this);
        this.activeState = this.impl;
        this.caretX = -10000.0f;
    }

    /**
     * Each group i takes 24dp, starting 10dp right of f, and holds two 2x2 dot cells 12dp apart;
     * with density 2 and f 100, group 1 has cells starting at x 168 and 192.
     */
    private void drawDots(Canvas canvas, float f, float f2) {
        if (this.dotPaint == null) {
            this.dotPaint = new Paint();
            this.dotPaint.setStrokeWidth(3.0f * AppSettings.density);
        }
        float left = f + (10.0f * AppSettings.density);
        for (int i = 0; i < this.size; i++) {
            drawLevel(canvas, i * 6 * 4 * AppSettings.density + left, f2, this.levels[i]);
            drawLevel(canvas, i * 6 * 4 * AppSettings.density + left + (12.0f * AppSettings.density), f2, this.levels[i]);
        }
    }

    /**
     * The lower dots are always dim. The upper left dot is grey or dim at random on every call.
     * The upper right dot appears only for a level above 0: grey at level 1, dim above it. Dots
     * sit 5dp and 10dp above the baseline f2, at x offsets 3dp and 9dp from f.
     */
    private void drawLevel(Canvas canvas, float f, float f2, int i) {
        this.dotPaint.setColor(Paints.colorDim);
        canvas.drawPoint(f + (3.0f * AppSettings.density), f2 - (5.0f * AppSettings.density), this.dotPaint);
        Paint paint = this.dotPaint;
        // -8355712 is opaque mid grey (0xFF808080)
        int i2 = this.random.nextInt(2) == 1 ? -8355712 : Paints.colorDim;
        paint.setColor(i2);
        canvas.drawPoint(f + (3.0f * AppSettings.density), f2 - ((5.0f * AppSettings.density) * 2.0f), this.dotPaint);
        this.dotPaint.setColor(Paints.colorDim);
        canvas.drawPoint(((6.0f * AppSettings.density) + f) + (3.0f * AppSettings.density), f2 - (5.0f * AppSettings.density), this.dotPaint);
        if (i <= 0) {
            return;
        }
        Paint paint2 = this.dotPaint;
        if (i != 1) {
            i2 = Paints.colorDim;
        } else {
            i2 = -8355712;
        }
        paint2.setColor(i2);
        canvas.drawPoint(((6.0f * AppSettings.density) + f) + (3.0f * AppSettings.density), f2 - ((5.0f * AppSettings.density) * 2.0f), this.dotPaint);
    }

    public final void activate() {
        this.impl.activate();
    }

    /**
     * f is added to every layout line position. The caret is hidden unless size is non-zero, a
     * note is open, the state is enabled and active, and a selection exists.
     */
    public final void updatePosition(float f) {
        if (this.size != 0 && AppSettings.currentNote != null && this.activeState.isEnabled() && this.activeState.isActive()) {
            Editor editor = this.note.editor;
            // hidden while touching unless a write session is anchored
            if (!editor.touchDown || (editor.writeSession != null && editor.writeSession.cursorX > -1000.0f)) {
                FiiEditText text = this.note.getEditText();
                if (text != null) {
                    int min = Math.min(text.getSelectionStart(), text.getSelectionEnd());
                    if (min >= 0) {
                        // Skips the Layout lookups when the caret is already placed and neither
                        // the selection start nor the view width has changed since the last
                        // placement.
                        if (this.caretX > -1000.0f && this.lastSelectionStart == min && this.lastWidth == this.note.viewWidth) {
                            return;
                        }
                        this.lastSelectionStart = min;
                        this.lastWidth = this.note.viewWidth;
                        Layout layout = text.getLayout();
                        this.shiftX = 0.0f;
                        this.offsetX = 0.0f;
                        // The caret is shifted 4dp left in left-to-right notes and 4dp right in
                        // right-to-left ones, after the layout position is lowered by 0.5 with a
                        // floor of 0.5; with density 2, left-to-right and a horizontal of 120,
                        // this gives 111.5.
                        float f2 = AppSettings.currentNote.rtl ? 4.0f * AppSettings.density : (-4.0f) * AppSettings.density;
                        if (min != 0 && layout != null) {
                            this.caretX = f2 + Math.max(0.5f, layout.getPrimaryHorizontal(min) - 0.5f);
                            int line = layout.getLineForOffset(min);
                            this.lineTop = ((float) layout.getLineTop(line)) + f;
                            this.lineBottom = ((float) layout.getLineTop(line + 1)) + f;
                            this.baseline = ((float) layout.getLineBaseline(line)) + f;
                            // On the first line the previous baseline is 0, not f, so the
                            // background rectangle reaches up to y 0.
                            this.prevBaseline = line != 0 ? ((float) layout.getLineBaseline(line - 1)) + f : 0.0f;
                            return;
                        }
                        // At offset 0, or before a layout exists, the caret sits at the line
                        // start, and the line is one text line height tall starting at f.
                        this.caretX = 0.5f + f2;
                        this.lineTop = f;
                        this.prevBaseline = f;
                        this.baseline = this.lineBottom = ((float) text.getLineHeight()) + f;
                        return;
                    }
                }
            }
        }
        this.caretX = -10000.0f;
    }

    /**
     * shiftX is recomputed on every call; nothing is drawn while the caret is hidden or size is 0.
     */
    public final void draw(Canvas canvas, float f) {
        if (this.caretX > -1000.0f && this.size > 0) {
            this.shiftX = 0.0f;
            float f2 = this.caretX;
            Paints.fillPaint.setColor(AppSettings.currentNote.getBackgroundColor());
            float f3 = this.size * AppSettings.density * 6.0f * 4.0f;
            // In right-to-left notes the panel extends left from the caret; if its left end would
            // pass 2dp inside f, shiftX pushes it right by the overrun.
            if (AppSettings.currentNote.rtl) {
                float left = f2 - ((AppSettings.density * 2.0f) + f3);
                float bound = (AppSettings.density * 2.0f) + f;
                if (left < bound) {
                    this.shiftX = bound - left;
                } else {
                    bound = left;
                }
                this.panelEdge = this.caretX - f3 - (AppSettings.density * 35.0f);
                if (this.offsetX + bound > this.caretX + this.shiftX) {
                    this.offsetX = this.caretX + this.shiftX - bound;
                }
                canvas.drawRect(this.shiftX + this.panelEdge, this.prevBaseline, this.shiftX + this.caretX, this.lineBottom, Paints.fillPaint);
                drawDots(canvas, this.caretX - f3 + this.shiftX, this.baseline);
                return;
            }
            // Example with density 2, f 0, viewWidth 1000, caretX 950 and size 2 (f3 96): right is
            // 1050 and the bound is 996, so shiftX becomes -54 and the panel moves left.
            float right = (AppSettings.density * 2.0f) + f3 + f2;
            float bound = this.note.viewWidth + f - (AppSettings.density * 2.0f);
            if (right > bound) {
                this.shiftX = bound - right;
            } else {
                bound = right;
            }
            // The background rectangle covers the dots plus 35dp more, running vertically from the
            // previous line's baseline to this line's bottom.
            this.panelEdge = this.caretX + f3 + (AppSettings.density * 35.0f);
            if (this.offsetX + bound < this.caretX + this.shiftX) {
                this.offsetX = this.caretX + this.shiftX - bound;
            }
            canvas.drawRect(this.shiftX + this.caretX, this.prevBaseline, this.shiftX + this.panelEdge, this.lineBottom, Paints.fillPaint);
            drawDots(canvas, this.caretX + this.shiftX, this.baseline);
        }
    }

    public final boolean isEnabled() {
        return this.activeState.isEnabled();
    }
}
