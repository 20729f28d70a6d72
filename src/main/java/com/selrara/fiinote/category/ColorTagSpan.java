/*
 * Draws a small square color swatch in place of its text, using the same box and the same width
 * rule as CloseMarkSpan. The color field is public and read on every draw, so a change takes
 * effect the next time the text is drawn.
 */
package com.selrara.fiinote.category;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public final class ColorTagSpan extends ReplacementSpan {
    /**
     * ARGB color, where 0 (fully transparent) is treated as no color.
     */
    public int color;

    public ColorTagSpan(int c) {
        this.color = c;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt r = paint.getFontMetricsInt();
        int by = bottom - r.descent;
        // With no color set, the box is drawn in gray with dotPaint instead of getting a
        // transparent fill.
        if (color == 0) {
            Paints.dotPaint.setColor(0xff999999);
            canvas.drawRect(
                    x + AppSettings.density / 2 + 1 * AppSettings.density,
                    by + r.ascent + 1 * AppSettings.density,
                    x - r.ascent + AppSettings.density / 2 - 1 * AppSettings.density,
                    by - 1 * AppSettings.density, Paints.dotPaint);
        } else {
            // Both branches overwrite the color of a shared static Paint before drawing.
            Paints.solidFillPaint.setColor(color);
            canvas.drawRect(
                    x + AppSettings.density / 2 + 1 * AppSettings.density,
                    by + r.ascent + 1 * AppSettings.density,
                    x - r.ascent + AppSettings.density / 2 - 1 * AppSettings.density,
                    by - 1 * AppSettings.density,
                    Paints.solidFillPaint);
        }
    }

    @Override
    public final int getSize(Paint paint, CharSequence ico, int start, int end, Paint.FontMetricsInt fm) {
        Paint.FontMetricsInt r = paint.getFontMetricsInt();
        if (fm != null) {
            fm.ascent = r.ascent;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // Width is |ascent| + 7 dp. When fm is given, it gets zero descent and bottom, so the span
        // adds no height below the baseline.
        return (int) (-r.ascent + 7 * AppSettings.density);
    }
}
