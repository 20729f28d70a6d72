package com.gartabex.freenote.draw.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.gartabex.freenote.store.Theme;

/** A brush of picture mode: 0 pen, 1 marker (half transparent), 2 airbrush (soft edge), 112 eraser. */
public class Brush {
	public static final int PEN = 0, MARKER = 1, AIRBRUSH = 2, ERASER = 112;
	public final int kind;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float width;
	private int color;

	private Brush(int kind) {
		this.kind = kind;
	}

	/** A new brush of the kind, taking width and colour from base when given. */
	public static Brush create(int kind, Brush base) {
		Brush b = new Brush(kind);
		b.width = base != null ? base.width : Theme.brushPaint.getStrokeWidth();
		b.color = base != null ? base.color : Theme.brushPaint.getColor();
		b.apply();
		return b;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setColor(int color) {
		this.color = color;
		apply();
	}

	/** Sets up the paint from width, colour and kind. */
	public void apply() {
		paint.set(Theme.brushPaint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		if (width > 0) paint.setStrokeWidth(width);
		paint.setColor(color);
		if (kind == MARKER) paint.setAlpha(0x80);
		else if (kind == AIRBRUSH) paint.setMaskFilter(new BlurMaskFilter(Math.max(paint.getStrokeWidth() / 2, 1), BlurMaskFilter.Blur.NORMAL));
		else if (kind == ERASER) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
}
