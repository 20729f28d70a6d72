package com.selrara.fiinote.editor.stroke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A canvas drawing on a bitmap. It remembers the count returned by the first save,
 * and can report an unbounded bottom in its clip bounds.
 */
public final class BitmapCanvas extends Canvas {
	
	// 第一次save返回的计数，-1表示还没有
	private int savePoint = -1;
	/**
	 * When set, getClipBounds reports an unbounded bottom for any non-empty clip.
	 */
	public boolean restoreToSavedCount;
	
	
	public BitmapCanvas(Bitmap bitmap) {
		super(bitmap);
	}
	
	public final void restoreToSavePoint() {
		if(savePoint != -1) {
			// Unwinds only when levels were pushed above the remembered count; the point is
			// forgotten either way, so the next save() records a fresh one.
			if(savePoint > 0 && getSaveCount() > savePoint) {
				super.restoreToCount(savePoint);
			}
			savePoint = -1;
		}
	}
	
	@Override
	public final boolean getClipBounds(Rect bounds) {
		final boolean r = super.getClipBounds(bounds);
		// Only a non-empty clip is widened; an empty one keeps returning false unchanged.
		if (restoreToSavedCount && r) {
			bounds.bottom = Integer.MAX_VALUE;
			return true;
		}
		return r;
	}
	
	@Override
	public final void restore() {
		super.restore();
	}
	
	@Override
	public final void restoreToCount(int saveCount) {
		// Restoring to or below the remembered count pops that level, so the point is cleared and
		// the next save() records again.
		if(saveCount <= savePoint) savePoint = -1;
		super.restoreToCount(saveCount);
	}
	
	@Override
	public final int save() {
		final int c = super.save();
		if(savePoint == -1) savePoint = c;
		return c;
	}
	
}
