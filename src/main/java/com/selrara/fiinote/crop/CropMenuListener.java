/*
 * Click handler that opens the crop view's context menu, which holds the reset and quality items.
 */
package com.selrara.fiinote.crop;

import android.view.View;

final class CropMenuListener implements View.OnClickListener {

	final Crop crop;

	CropMenuListener(Crop crop){
		this.crop=crop;
	}

	@Override
	public final void onClick(View v) {
		crop.openContextMenu(crop.cropView);
	}

}
