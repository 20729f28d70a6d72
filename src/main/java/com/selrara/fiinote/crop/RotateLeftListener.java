/*
 * Turns the image a quarter turn anticlockwise by adding 270 modulo 360, then refits it, which
 * resets the crop rectangle, and redraws.
 */
package com.selrara.fiinote.crop;

import android.view.View;

final class RotateLeftListener implements View.OnClickListener {

	final Crop crop;

	RotateLeftListener(Crop crop){
		this.crop=crop;
	}

	@Override
	public final void onClick(View v) {
		crop.rotation += 270;
		crop.rotation %= 360;
		crop.fitImage();
		crop.cropView.invalidate();
	}

}
