/*
 * Cancel listener for the capture dialog: when the host context is a ShareIn activity, it is
 * finished, so an abandoned capture also ends the share flow.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class CaptureDismissListener implements DialogInterface.OnCancelListener {
	final CaptureDialog owner;
	final Context context;
	CaptureDismissListener(CaptureDialog owner,Context context){
		this.owner=owner;
		this.context=context;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(context instanceof ShareIn) ((ShareIn)context).finish();
	}
}
