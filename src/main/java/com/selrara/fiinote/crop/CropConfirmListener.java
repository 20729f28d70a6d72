/*
 * Click handler that confirms the crop by calling Crop.applyCrop.
 */
package com.selrara.fiinote.crop;

import android.view.View;

final class CropConfirmListener implements View.OnClickListener {

	final Crop crop;

	CropConfirmListener(Crop crop){
		this.crop=crop;
	}

	@Override
	public final void onClick(View v) {
		crop.applyCrop();
	}

}
