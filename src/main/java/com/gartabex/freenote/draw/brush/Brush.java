package com.gartabex.freenote.draw.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.gartabex.freenote.store.Theme;

/**
 * A brush of picture mode. Pens: 0 ink, 1 marker (half transparent), 2 spray (soft edge), 3 emboss,
 * 4 neon (glow), 112 eraser. Shapes drawn from the press point: 5 line, 6 rectangle, 7 oval.
 */
public class Brush implements Cloneable {
	public static final int PEN = 0, MARKER = 1, SPRAY = 2, EMBOSS = 3, NEON = 4, LINE = 5, RECT = 6, OVAL = 7, ERASER = 112;
	private static final String[] LABELS = { "Ink", "Marker", "Spray", "Emboss", "Neon", "Line", "Rect", "Oval" };
	public int kind;
	public float size;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color;

	private Brush(int kind) {
		this.kind = kind;
	}

	/** A new brush of the kind, taking width and colour from base when given. */
	public static Brush create(int kind, Brush base) {
		Brush b = new Brush(kind);
		b.size = base != null ? base.size : Theme.brushPaint.getStrokeWidth();
		b.color = base != null ? base.color : Theme.brushPaint.getColor();
		b.apply();
		return b;
	}

	@Override
	public Brush clone() {
		return create(kind, this);
	}

	public boolean isShape() {
		return kind >= LINE && kind <= OVAL;
	}

	public String getLabel() {
		return kind == ERASER ? "Eraser" : kind >= 0 && kind < LABELS.length ? LABELS[kind] : LABELS[0];
	}

	public void setWidth(float width) {
		this.size = width;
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
		if (size > 0) paint.setStrokeWidth(size);
		paint.setColor(color);
		float w = Math.max(paint.getStrokeWidth(), 1);
		if (kind == MARKER) paint.setAlpha(0x80);
		else if (kind == SPRAY) paint.setMaskFilter(new BlurMaskFilter(w / 2, BlurMaskFilter.Blur.NORMAL));
		else if (kind == EMBOSS) paint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, w / 4));
		else if (kind == NEON) paint.setMaskFilter(new BlurMaskFilter(w, BlurMaskFilter.Blur.SOLID));
		else if (kind == ERASER) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
}
