/*
 * Opens a single-choice dialog for camera quality when the host can use the camera. Its two labels
 * match CameraQualityChoiceListener's indexes, and the preselected row comes from the stored
 * cameraHigh flag.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class CameraQualityClickListener implements View.OnClickListener {
	final EditMenuItemBinder binder;
	CameraQualityClickListener(EditMenuItemBinder binder) {
		this.binder = binder;
	}
	
	public final void onClick(View arg0) {
		// Nothing opens when CommonUtils.canUseCamera reports false.
		if(!CommonUtils.canUseCamera(binder.owner.hostActivity)) return;
		String[] labels = new String[]{ 
				binder.owner.hostActivity.getString(R.string._default), 
				binder.owner.hostActivity.getString(R.string.low), 
		};
		// cameraHigh true preselects row 0 (default); false preselects row 1 (low).
		AlertDialog dialog = CommonUtils.createDialogBuilder(binder.owner.hostActivity).setTitle(R.string.quality)
			.setSingleChoiceItems(labels, AppSettings.getInstance(binder.owner.hostActivity).cameraHigh ? 0 : 1, new CameraQualityChoiceListener(this))
			.setCancelable(true)
			.create();					
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
