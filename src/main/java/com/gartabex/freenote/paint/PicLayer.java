package com.gartabex.freenote.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.Theme;

/**
 * A floating picture over the note: a bitmap placed by a matrix, in content coordinates. bounds is
 * the area it covers, dirty the area changed by the last stroke or move. In move mode it is drawn
 * with a frame and the star at its corner.
 */
public class PicLayer {
	Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final Drawable star;
	public final Rect bounds = new Rect();
	public final Rect dirty = new Rect();
	private final Paint framePaint = new Paint();

	public PicLayer(Drawable star, Bitmap bitmap, Matrix matrix, Rect selection) {
		this.star = star;
		this.bitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (matrix != null) this.matrix.set(matrix);
		if (selection != null) bounds.set(selection);
		else mapBounds();
		dirty.set(bounds);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.GRAY);
	}

	/** An empty layer to paint on, as large as the screen below the touched point. */
	public PicLayer(Drawable star, int x, int y) {
		this(star, Bitmap.createBitmap(Math.max(Settings2.screenWidth, x + 1), Math.max(Settings2.screenLong, 1) + y,
				Bitmap.Config.ARGB_8888), null, new Rect(x, y, x + 1, y + 1));
	}

	private void mapBounds() {
		RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(r);
		bounds.set((int) r.left, (int) r.top, (int) Math.ceil(r.right) - 1, (int) Math.ceil(r.bottom) - 1);
	}

	/** Paints the pending stroke in, keeping the pixels before it for undo. */
	public void place() {
		float[] v = new float[9];
		matrix.getValues(v);
		if (!Theme.selector.path.isEmpty()) {
			HistoryRecorder.before(bitmap);
			dirty.set(Theme.selector.selection);
			Theme.selector.paintInto(new Canvas(bitmap), (int) v[Matrix.MTRANS_X], (int) v[Matrix.MTRANS_Y]);
		} else {
			dirty.set(bounds);
		}
	}

	/** Bakes a rotation or scaling into the pixels, so only a move is left in the matrix. */
	public void lift() {
		float[] v = new float[9];
		matrix.getValues(v);
		if (v[Matrix.MSCALE_X] == 1 && v[Matrix.MSCALE_Y] == 1 && v[Matrix.MSKEW_X] == 0 && v[Matrix.MSKEW_Y] == 0) return;
		mapBounds();
		Bitmap b = Bitmap.createBitmap(bounds.width() + 1, bounds.height() + 1, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.translate(-bounds.left, -bounds.top);
		c.drawBitmap(bitmap, matrix, Theme.bitmapPaint);
		HistoryRecorder.clear();
		bitmap.recycle();
		bitmap = b;
		matrix.setTranslate(bounds.left, bounds.top);
	}

	public void draw(Canvas canvas, boolean decorations) {
		canvas.drawBitmap(bitmap, matrix, Theme.bitmapPaint);
		if (decorations) {
			canvas.drawRect(bounds, framePaint);
			if (star != null) {
				int s = (int) (24 * Settings2.density);
				star.setBounds(bounds.right - s, bounds.top, bounds.right, bounds.top + s);
				star.draw(canvas);
			}
		}
	}

	public void translate(int dx, int dy) {
		dirty.set(bounds);
		matrix.postTranslate(dx, dy);
		bounds.offset(dx, dy);
		dirty.union(bounds);
	}

	/** Turns the layer about its centre. */
	public void rotate(float degrees) {
		matrix.postRotate(degrees, bounds.exactCenterX(), bounds.exactCenterY());
		mapBounds();
	}

	/** Scales the layer about its top left corner. */
	public void scale(float factor) {
		matrix.postScale(factor, factor, bounds.left, bounds.top);
		mapBounds();
	}

	public int width() {
		return bounds.right + 1;
	}

	public int height() {
		return bounds.bottom + 1;
	}

	void restore(Bitmap pixels) {
		Canvas c = new Canvas(bitmap);
		c.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
		c.drawBitmap(pixels, 0, 0, null);
		pixels.recycle();
	}

	public void release() {
		HistoryRecorder.clear();
		if (bitmap != null) bitmap.recycle();
		bitmap = null;
	}
}
