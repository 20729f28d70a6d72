/*
 * OK handler given to the zoom dialog builder, with an empty body. ZoomDialog.styleButtons later
 * takes over the OK button's clicks.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ZoomDialogOkListener implements DialogInterface.OnClickListener {
	final ZoomDialog zoomDialog;

	ZoomDialogOkListener(ZoomDialog dialog) {
		zoomDialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
