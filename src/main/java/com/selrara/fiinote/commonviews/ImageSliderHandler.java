package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;

/**
 * Message 3 is a single tap that no second tap followed within 180 ms: it closes the slider.
 */
final class ImageSliderHandler extends Handler {
	final ImgSlider slider;

	ImageSliderHandler(ImgSlider slider) {
		this.slider = slider;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 3)
			slider.clearImages();
	}
}
