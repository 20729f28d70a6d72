/*
 * Click handler shared by the zoom dialog's checkbox view and its label; it flips the checkbox
 * view's selected state.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

final class ToggleSelectedListener implements View.OnClickListener {
	final ZoomDialog zoomDialog;

	ToggleSelectedListener(ZoomDialog dialog) {
		zoomDialog = dialog;
	}

	@Override
	public final void onClick(View v) {

		zoomDialog.addToList
				.setSelected(!zoomDialog.addToList.isSelected());
	}
}
