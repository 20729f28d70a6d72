package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in: the image cropper library's crop request (its short name), turned into the intent of
 * the app's own crop screen: CROP_PATH, CROP_ROTATION, and FIT2WIDTH or CROP_LOW for the size
 * limit.
 */
public final class h {

	private final String path;
	private int rotation;
	private int maxWidth, maxHeight;

	h(String path) {
		this.path = path;
	}

	/** Rotation of the image in degrees. */
	public h a(int rotation) {
		this.rotation = rotation;
		return this;
	}

	/** Limits the output size; a free height (Integer.MAX_VALUE) fits the width alone. */
	public h a(int maxWidth, int maxHeight, y option) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		return this;
	}

	/** The intent that starts the crop screen. */
	public Intent a(Activity activity) {
		Intent intent = new Intent().setClassName(activity, "com.selrara.fiinote.crop.Crop");
		intent.putExtra("CROP_PATH", path);
		intent.putExtra("CROP_ROTATION", rotation);
		if (maxWidth > 0) {
			if (maxHeight == Integer.MAX_VALUE)
				intent.putExtra("FIT2WIDTH", true);
			else
				intent.putExtra("CROP_LOW", true);
		}
		return intent;
	}
}
