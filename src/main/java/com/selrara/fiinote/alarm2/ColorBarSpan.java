/*
 * Draws a square colour swatch with a grey border in place of the spanned text, sized from the
 * paint's font ascent.
 */
package com.selrara.fiinote.alarm2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public final class ColorBarSpan extends ReplacementSpan {
	public int backgroundColor;

	public ColorBarSpan(int bg) {
		this.backgroundColor = bg;
	}

	/**
	 * top2 is bottom minus descent, where the square's lower edge sits; the square is as wide as
	 * the ascent is tall. The shared static paints are recoloured on every draw.
	 */
	public void draw(Canvas c, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint p) {
		FontMetricsInt fm = p.getFontMetricsInt();
		int top2 = bottom - fm.descent;
		Paints.solidFillPaint.setColor(backgroundColor);
		c.drawRect(x, fm.ascent + top2, x - fm.ascent, top2, Paints.solidFillPaint);
		Paints.hairlinePaint.setColor(0xFF888888);
		c.drawRect(x, fm.ascent + top2, x - fm.ascent, top2, Paints.hairlinePaint);
	}

	/**
	 * Reports the ascent plus 4 dp as the width and clears descent and bottom, so the swatch adds
	 * no space below its lower edge.
	 */
	public int getSize(Paint p, CharSequence text, int start, int end, FontMetricsInt fm) {
		FontMetricsInt origin = p.getFontMetricsInt();
		if (fm != null) {
			fm.ascent = origin.ascent;
			fm.descent = 0;
			fm.top = fm.ascent;
			fm.bottom = 0;
		}
		return (int) (-origin.ascent + AppSettings.density * 4);
	}
}
