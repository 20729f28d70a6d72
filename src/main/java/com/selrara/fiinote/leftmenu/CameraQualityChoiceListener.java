/*
 * Applies the choice from the camera quality dialog: index 0 (the default label) stores high
 * quality, any other index stores low, and then the dialog closes.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;

final class CameraQualityChoiceListener implements android.content.DialogInterface.OnClickListener {
	final CameraQualityClickListener owner;
	CameraQualityChoiceListener(CameraQualityClickListener owner) {
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface d, int index) {
		AppSettings.setCameraHigh(index==0);
		d.dismiss();
	}
}
