package com.selrara.fiinote.commonviews;

import android.graphics.Bitmap;

/**
 * Run when the slide animation ends: the image slid in becomes the current one.
 */
final class ImageLoadTask implements Runnable {
	final ImgSlider slider;
	final Bitmap image;
	final String path;
	final boolean showPrev;

	ImageLoadTask(ImgSlider slider, Bitmap image, String path, boolean showPrev) {
		this.slider = slider;
		this.image = image;
		this.path = path;
		this.showPrev = showPrev;
	}

	@Override
	public final void run() {
		slider.showBitmap(image, path, showPrev);
	}
}
