/*
 * Draws a gray square with two diagonal strokes in place of its text, using the shared
 * Paints.dotPaint, whose color it overwrites on each draw. Its size comes from the paint's ascent.
 */
package com.selrara.fiinote.category;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public final class CloseMarkSpan extends ReplacementSpan {

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt r = paint.getFontMetricsInt();
        // by is the line bottom minus the descent, the baseline the mark sits on. The square runs
        // from 1.5 dp right of x to |ascent| - 0.5 dp right of x, so its side is |ascent| - 2 dp.
        int by = bottom - r.descent;
        Paints.dotPaint.setColor(0xff808080);
        canvas.drawRect(
                x + AppSettings.density / 2 + 1 * AppSettings.density,
                by + r.ascent + 1 * AppSettings.density,
                x - r.ascent + AppSettings.density / 2 - 1 * AppSettings.density,
                by - 1 * AppSettings.density, Paints.dotPaint);

        // r.ascent / 2 is integer division. This stroke runs from the top centre of the square to
        // the middle of its left edge; the next one runs from the middle of the right edge to the
        // bottom centre.
        canvas.drawLine(x + AppSettings.density / 2 - r.ascent / 2,
                by + r.ascent + 1 * AppSettings.density,
                x + AppSettings.density / 2 + 1 * AppSettings.density,
                by + r.ascent / 2, Paints.dotPaint);

        canvas.drawLine(x - r.ascent + AppSettings.density / 2 - 1 * AppSettings.density,
                by + r.ascent / 2,
                x + AppSettings.density / 2 - r.ascent / 2,
                by - 1 * AppSettings.density, Paints.dotPaint);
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
        // Reports an ascent-high line with zero descent and a width of |ascent| + 7 dp; for
        // example, ascent -28 at density 2 gives 42 px, leaving 15 px to the right of the 24 px
        // square.
        return (int) (-r.ascent + 7 * AppSettings.density);
    }
}
