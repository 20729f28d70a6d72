/*
 * After the dialog is shown, puts a forwarder on the positive button's view. Positive clicks then
 * go to the stored listener instead of the dialog's own button handling.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ButtonBinder implements DialogInterface.OnShowListener{

	final TaskProgressDialog dialog;
	final DialogInterface.OnClickListener listener;
	
	ButtonBinder(final TaskProgressDialog dialog,
			final DialogInterface.OnClickListener listener){
		this.dialog=dialog;
		this.listener=listener;
	}
	
	@Override
	public final void onShow(DialogInterface arg0) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PositiveClickForwarder(this));
	}
}
