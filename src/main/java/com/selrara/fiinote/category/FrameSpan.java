/*
 * Draws two overlapping squares of the same size, offset diagonally by 3 dp, in place of its text.
 * Both use one color through the shared dotPaint, and the width follows the same |ascent| + 7 dp
 * rule as the other spans.
 */
package com.selrara.fiinote.category;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public final class FrameSpan extends ReplacementSpan {
    private int color;

    public FrameSpan(int c) {
        this.color = c;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt r = paint.getFontMetricsInt();
        // Example with ascent -30 at density 2: gap is 6, the back square spans x+1..x+25 and
        // by-30..by-6, and the front square spans x+6..x+30 and by-24..by.
        int gap = (int) (3 * AppSettings.density);
        int by = bottom - r.descent;
        Paints.dotPaint.setColor(color);
        canvas.drawRect(
                x + AppSettings.density / 2,
                by + r.ascent,
                x - r.ascent - gap + AppSettings.density / 2,
                by - gap, Paints.dotPaint);
        canvas.drawRect(
                x + gap,
                by + r.ascent + gap,
                x - r.ascent,
                by, Paints.dotPaint);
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
        return (int) (-r.ascent + 7 * AppSettings.density);
    }
}
