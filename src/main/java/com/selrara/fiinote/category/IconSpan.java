/*
 * Draws a Drawable in place of its text, fitted into the same square box that CloseMarkSpan and
 * ColorTagSpan use, and reports the same width. CategoryHeaderView.withIcon places it over a
 * leading placeholder character.
 */
package com.selrara.fiinote.category;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.config.AppSettings;

public final class IconSpan extends ReplacementSpan {
    private Drawable icon;

    public IconSpan(Drawable ico) {
        this.icon = ico;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt r = paint.getFontMetricsInt();
        int by = bottom - r.descent;
        // The bounds are reset on every draw because the box depends on the current paint's
        // ascent, and this changes the bounds of the Drawable passed in. Coordinates are truncated
        // to int.
        icon.setBounds(
                (int) (x + AppSettings.density / 2 + 1 * AppSettings.density),
                (int) (by + r.ascent + 1 * AppSettings.density),
                (int) (x - r.ascent + AppSettings.density / 2 - 1 * AppSettings.density),
                (int) (by - 1 * AppSettings.density));
        icon.draw(canvas);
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
