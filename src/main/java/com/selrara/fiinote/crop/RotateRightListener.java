/*
 * Turns the image a quarter turn clockwise by adding 90 modulo 360, then refits it, which resets
 * the crop rectangle, and redraws.
 */
package com.selrara.fiinote.crop;

import android.view.View;

final class RotateRightListener implements View.OnClickListener {

	final Crop crop;

	RotateRightListener(Crop crop){
		this.crop=crop;
	}

	@Override
	public final void onClick(View v) {
		crop.rotation += 90;
		crop.rotation %= 360;
		crop.fitImage();
		crop.cropView.invalidate();
	}

}
