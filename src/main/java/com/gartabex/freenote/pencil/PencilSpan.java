package com.gartabex.freenote.pencil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;

import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.Theme;

/** A handwritten character in the text: its picture, and the trace it was written with. */
public class PencilSpan extends ImageSpan {
	public final byte[] trace;
	public final float scale;
	public final short height;

	public PencilSpan(Bitmap glyph, byte[] points, int offset, int length, float scale, short height, int flags) {
		super(new BitmapDrawable(Settings2.resources, glyph), ALIGN_BOTTOM);
		getDrawable().setBounds(0, 0, glyph.getWidth(), glyph.getHeight());
		trace = new byte[length];
		System.arraycopy(points, offset, trace, 0, length);
		this.scale = scale;
		this.height = height;
	}

	/**
	 * Draws the path shrunk to a character of the line height. In mode 2 the writing band (about
	 * 40% of the view) maps to the line, so small letters stay small; otherwise the stroke fills it.
	 */
	public static Bitmap render(int minX, int minY, int maxX, int maxY, int writeMode, int penHeight, int viewHeight,
			int penStyle, Path path, int penSize) {
		int w = Math.max(maxX - minX, 1), h = Math.max(maxY - minY, 1);
		float s = writeMode == 2 ? penHeight / (viewHeight * 0.4f) : penHeight * 0.85f / Math.max(h, w / 2);
		if (s > 1) s = 1;
		float stroke = Math.max(Theme.penPaint.getStrokeWidth(), 1.5f);
		int pad = (int) stroke + 1;
		Bitmap bmp = Bitmap.createBitmap((int) (w * s) + 2 * pad, Math.max((int) (h * s) + 2 * pad, penHeight),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		Matrix m = new Matrix();
		m.setTranslate(-minX, -minY);
		m.postScale(s, s);
		m.postTranslate(pad, bmp.getHeight() - (int) (h * s) - pad);
		Path p = new Path(path);
		p.transform(m);
		Paint paint = new Paint(Theme.penPaint);
		paint.setStrokeWidth(stroke);
		c.drawPath(p, paint);
		return bmp;
	}
}
