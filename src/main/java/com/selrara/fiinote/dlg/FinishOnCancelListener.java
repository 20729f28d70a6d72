/*
 * On cancel, finishes the stored activity only when finishOnCancel is true; otherwise cancelling
 * just closes the dialog.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	final ExportedFileDialog dlg;
	final boolean finishOnCancel;
	final Activity activity;
	FinishOnCancelListener(final ExportedFileDialog dlg, final boolean finishOnCancel, final Activity activity) {
		this.dlg = dlg;
		this.finishOnCancel = finishOnCancel;
		this.activity = activity;
	}
	
	
	@Override
	public final void onCancel(DialogInterface arg0) {
		if(finishOnCancel)
			activity.finish();
	}
}
