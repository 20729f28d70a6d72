/*
 * Draws a string as a colored badge inside text, using its own text size. getSize reports the
 * width and font metrics the badge needs, and draw fills a rounded rectangle and centers the text
 * inside it. Both methods set textSize on the passed paint first.
 */
package com.selrara.fanli;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public final class TagSpan extends ReplacementSpan
{
    private String text;
    Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
    private int color;
    private int textColor;
    private boolean rounded;
    private float textSize;

    public TagSpan(String str, int textColor, int color, float textSize)
    {
        text = str;
        this.color = color;
        this.textColor = textColor;
        rounded = true;
        this.textSize = textSize;
    }

    /**
     * The box is one font line tall, centered on the middle of the line, with 3 density units of
     * padding on each side. Placing the baseline at cy − (ascent+descent)/2 centers the glyphs
     * vertically. The passed paint keeps the new size and color afterwards.
     */
    @Override
    public final void draw(Canvas canvas, CharSequence ss, int start, int end, float left, int top, int y, int bottom, Paint paint)
    {
        float padding = AppSettings.density*3f;
        paint.setTextSize(textSize);
        int h = paint.getFontMetricsInt(metrics);
        float w = paint.measureText(text)+2f*padding;
        int cy = (top+bottom)/2;
        Paints.solidFillPaint.setColor(color);
        if(rounded)
            canvas.drawRoundRect(left, cy-h/2, left+w, cy+h/2, padding, padding, Paints.solidFillPaint);
        else
            canvas.drawRect(left, cy-h/2, left+w, cy+h/2, Paints.solidFillPaint);
        paint.setColor(textColor);
        canvas.drawText(text, left+padding, (-metrics.descent-metrics.ascent)/2+cy, paint);
    }

    @Override
    public final int getSize(Paint paint, CharSequence ss, int start, int end, Paint.FontMetricsInt outFontMetrics)
    {
        paint.setTextSize(textSize);
        paint.getFontMetricsInt(metrics);
        // Copying these metrics sizes the line for the badge's text size rather than for the
        // surrounding text.
        if(outFontMetrics != null)
        {
            outFontMetrics.ascent = metrics.ascent;
            outFontMetrics.descent = metrics.descent;
            outFontMetrics.top = metrics.top;
            outFontMetrics.bottom = metrics.bottom;
        }
        // The width is the text plus two paddings: with density 2 and text 40 px wide, this gives
        // 40 + 12 = 52.
        return (int) (paint.measureText(text)+2f*AppSettings.density*3f);
    }
}
