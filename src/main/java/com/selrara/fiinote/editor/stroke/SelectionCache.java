package com.selrara.fiinote.editor.stroke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Keeps the page's drawing rendered in a bitmap at one scroll position and scale. While the view
 * scrolls, zooms or animates, the bitmap is drawn moved and scaled instead of drawing every
 * element again; once the view is still, it is rendered again at the new position.
 */
public final class SelectionCache {
	/** False until prepare has rendered the page; set false again to force a new render. */
	public boolean valid;

	private OverlayRenderer renderer;
	private Canvas cacheCanvas;
	private Bitmap cacheBitmap;
	private int cachedX, cachedY;
	private float cachedScale;
	private final Matrix matrix = new Matrix();
	private final Matrix identity = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public void prepare(OverlayRenderer renderer, Canvas cacheCanvas, Bitmap cacheBitmap, DrawBuffer layer, int offsetX,
			int offsetY, float scale) {
		this.renderer = renderer;
		this.cacheCanvas = cacheCanvas;
		this.cacheBitmap = cacheBitmap;
		if (cacheBitmap != null && cacheCanvas != null) {
			render(offsetX, offsetY, scale, false);
		}
	}

	private void render(int offsetX, int offsetY, float scale, boolean animating) {
		cacheCanvas.setBitmap(cacheBitmap);
		renderer.drawWithFlag(cacheCanvas, offsetX, offsetY, scale, animating);
		cachedX = offsetX;
		cachedY = offsetY;
		cachedScale = scale;
		valid = true;
	}

	/**
	 * Draws the cached page at the given position; dx and dy shift it on the canvas. Returns the new
	 * cache bitmap when the view size changed and one had to be made, else null.
	 */
	public Bitmap draw(Canvas canvas, int offsetX, int offsetY, float scale, boolean animating, boolean zooming,
			boolean scrolling, int width, int height, float dx, float dy, boolean full) {
		if (renderer == null || width <= 0 || height <= 0) {
			return null;
		}
		Bitmap created = null;
		if (cacheBitmap == null || cacheBitmap.isRecycled() || cacheBitmap.getWidth() != width
				|| cacheBitmap.getHeight() != height) {
			cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if (cacheCanvas == null) {
				cacheCanvas = new Canvas(cacheBitmap);
			}
			created = cacheBitmap;
			valid = false;
		}
		boolean moving = animating || zooming || scrolling;
		// A moved or rescaled page is drawn again once the view stands still, or at once when a full
		// redraw is asked for.
		if (!valid || (full || !moving) && (offsetX != cachedX || offsetY != cachedY || scale != cachedScale)) {
			render(offsetX, offsetY, scale, moving);
		}
		if (offsetX == cachedX && offsetY == cachedY && scale == cachedScale) {
			canvas.drawBitmap(cacheBitmap, dx, dy, paint);
		} else {
			float ratio = scale / cachedScale;
			matrix.setScale(ratio, ratio);
			matrix.postTranslate(cachedX * ratio - offsetX + dx, cachedY * ratio - offsetY + dy);
			canvas.drawBitmap(cacheBitmap, matrix, paint);
		}
		// The stroke being drawn lives in its own layer and is drawn over the page.
		renderer.drawWithMatrix(canvas, offsetX, offsetY, scale, identity);
		return created;
	}
}
