/*
 * Canvas over a bitmap whose reported clip bounds can be replaced. While an override rectangle is
 * set, getClipBounds copies it into the caller's Rect and returns true without consulting the real
 * clip; setting null brings back the normal clip query.
 */
package com.selrara.fiinote.editor.stroke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

final class ClipOverrideCanvas extends Canvas {
	
	private Rect clipOverride;
	
	public ClipOverrideCanvas(Bitmap bitmap) {
		super(bitmap);
	}
	
	public void setClipOverride(Rect clip) {
		clipOverride=clip;
	}

	@Override
	public boolean getClipBounds(Rect bounds) {
		if (clipOverride==null) {
			return super.getClipBounds(bounds);
		}
		bounds.set(clipOverride);
		return true;
	}
	
}
