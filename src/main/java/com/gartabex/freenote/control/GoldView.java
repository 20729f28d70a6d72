package com.gartabex.freenote.control;

import static com.gartabex.freenote.store.Settings2.prefs;
import static com.gartabex.freenote.store.Settings2.hairline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws three horizontal lines, one full-opacity line flanked by two faint ones, each hairline
 * apart.
 */
public class GoldView extends View {

	public GoldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(hairline);
		paint.setColor(prefs == null ? -5005970 : prefs.goldColor);

		int w = getWidth();
		// With hairline 4 the lines sit at y 2, 6 and 10, so the top line's stroke starts at 0.
		float halfStroke = hairline / 2f;
		float y = hairline + halfStroke;
		canvas.drawLine(0, y, w, y, paint);

		// Color and alpha are set separately, so the flanking lines keep the line color at alpha
		// 80 of 255.
		paint.setAlpha(80);
		y -= hairline;
		canvas.drawLine(0, y, w, y, paint);
		y += hairline + hairline;
		canvas.drawLine(0, y, w, y, paint);
	}
}
