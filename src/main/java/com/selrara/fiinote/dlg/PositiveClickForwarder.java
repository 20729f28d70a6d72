/*
 * Forwards a positive button's view click to the binder's stored listener, passing the binder's
 * dialog and BUTTON_POSITIVE as the arguments.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.view.View;

final class PositiveClickForwarder implements View.OnClickListener{

	final ButtonBinder binder;
	
	PositiveClickForwarder(final ButtonBinder binder) {
		this.binder = binder;
	}

	@Override
	public final void onClick(final View v) {
		binder.listener.onClick(binder.dialog, DialogInterface.BUTTON_POSITIVE);
	}
};
