/*
 * A ReplacementSpan that draws a Drawable inline in text, sized from the paint's ascent, with
 * optional density-scaled offsets and an optional background rectangle. getSize reports a width of
 * minus the ascent, plus topOffset in dp, minus twice the padding, and it zeroes the descent so
 * the line reserves nothing below the baseline. draw paints the background across that same width,
 * then places the drawable with its width scaled by its intrinsic aspect ratio.
 */
package com.selrara.fiinote.category;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.write.InkStroke;

public final class DrawableSpan extends ReplacementSpan {
    private Drawable drawable;
    private final int topOffset;
    private final int bottomOffset;
    private final int bgColor;
    private final boolean withPadding;

    /**
     * With this constructor, padding is on and there are no offsets and no background.
     */
    public DrawableSpan(Drawable d) {
        this.drawable = d;
        topOffset = 0;
        bottomOffset = 0;
        bgColor = 0;
        withPadding = true;
    }

    /**
     * The byte argument only picks this overload; it is ignored and sets topOffset 7 with no
     * bottom offset.
     */
    public DrawableSpan(Drawable d, byte unused) {
        this(d, 7, 0);
    }

    public DrawableSpan(Drawable d, int top, int bottom) {
        this(d, top, bottom, 0);
    }

    public DrawableSpan(Drawable d, int top, int bottom, int bgColor) {
        this.drawable = d;
        this.topOffset = top;
        this.bottomOffset = bottom;
        this.bgColor = bgColor;
        this.withPadding = false;
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // When padding is on, it is 1.5 dp on each side.
        float padding = withPadding ? AppSettings.density * 1.5f : 0;
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        if (fm != null) {
            fm.ascent = fontMetricsInt.ascent;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // Example: ascent -30, density 2, topOffset 7, no padding gives 30 + 14 = 44 px.
        return (int) (-fontMetricsInt.ascent + AppSettings.density * topOffset - padding * 2.0f);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text,
                           int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float padding = withPadding ? AppSettings.density * 1.5f : 0;
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Moves the baseline up by bottomOffset dp before the bounds are computed.
        y -= (bottomOffset * AppSettings.density);
        float rate = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
        // A bgColor of 0 means no background, so fully transparent black cannot be chosen.
        if (bgColor != 0) {
            InkStroke.fillPaint.setColor(bgColor);
            canvas.drawRect(x, top, (int) (x - fontMetricsInt.ascent + AppSettings.density * topOffset - padding * 2.0f), bottom, InkStroke.fillPaint);
        }
        // The image's top sits one ascent above the baseline and its width is ascent times aspect
        // ratio; topOffset does not affect it.
        drawable.setBounds((int) x, (int) (y + fontMetricsInt.ascent - AppSettings.density / 2 + padding + padding), (int) (x - fontMetricsInt.ascent * rate + AppSettings.density + 0.5f - padding * 2.0f), (int) (y + AppSettings.density / 2 + 0.5f));
        drawable.draw(canvas);
    }
}
