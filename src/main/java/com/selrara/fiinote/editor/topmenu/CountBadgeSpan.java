/*
 * Replacement span that draws a text label over a background bitmap stretched to fit the text.
 * getSize reports the constructor's width minus 20 dp and sets font metrics so the span has an
 * ascent but no descent. draw scales icon 16 from the icon cache to the text width plus 22 dp,
 * with a height of 29 dp, and centres it on the line. It then draws the text at the baseline.
 */
package com.selrara.fiinote.editor.topmenu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.text.IconCache;

public final class CountBadgeSpan extends ReplacementSpan {
    public CountBadgeSpan(String s, int i) {
        matrix = new Matrix();
        text = s;
        width = i;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence charsequence, int i, int j, float f, int k, int l,
                           int i1, Paint paint) {
        // With no paint, cache or bitmap, nothing is drawn, but the span still takes the width
        // that getSize reported.
        if (paint == null) {
            return;
        } else {
            float f1 = paint.measureText(text);
            IconCache iconCache = IconCache.get(null);
            if (iconCache == null)
                return;
            Bitmap bitmap = iconCache.getIcon(16);
            if (bitmap == null)
                return;
            // Horizontal centre of the badge is the start x plus half the text width plus 8 dp,
            // e.g. x 0, text 40 px and density 2 give 20 + 16 = 36.
            float f2 = f + f1 / 2.0F + 8F * AppSettings.density;
            // Vertical centre is the integer midpoint of the line's top and bottom.
            float f3 = (float) ((k + i1) / 2);
            int k1 = (int) (29F * AppSettings.density);
            // Badge width is the text width plus 22 dp, e.g. 40 + 44 = 84 px, and dividing it by
            // the bitmap width gives the horizontal scale.
            float f4 = f1 + 22F * AppSettings.density;
            float f5 = f4 / (float) bitmap.getWidth();
            float f6 = (float) k1 / (float) bitmap.getHeight();
            matrix.setScale(f5, f6);
            // After scaling, translating by half the badge size puts the bitmap's centre on (f2,
            // f3).
            matrix.postTranslate(f2 - f4 / 2.0F, f3 - (float) (k1 / 2));
            canvas.drawBitmap(bitmap, matrix, Paints.blurPaint);
            canvas.drawText(text, f, l, paint);
            return;
        }
    }

    @Override
    public final int getSize(Paint paint, CharSequence charsequence, int i, int j,
                             android.graphics.Paint.FontMetricsInt fontmetricsint) {
        android.graphics.Paint.FontMetricsInt fontmetricsint1 = paint.getFontMetricsInt();
        // Descent and bottom are zeroed so the span adds no space below the baseline.
        if (fontmetricsint != null) {
            fontmetricsint.ascent = fontmetricsint1.ascent;
            fontmetricsint.descent = 0;
            fontmetricsint.top = fontmetricsint.ascent;
            fontmetricsint.bottom = 0;
        }
        // e.g. a width of 100 at density 2 reports 100 - 40 = 60 px.
        return (int) ((float) width - 20F * AppSettings.density);
    }

    private Matrix matrix;
    private int width;
    private String text;
}
