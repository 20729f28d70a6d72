/*
 * On cancel, finishes the context when it is a ShareIn activity; for any other context, cancelling
 * does nothing further.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class ShareInCancelListener implements DialogInterface.OnCancelListener{
	
	final Context context;
	
	ShareInCancelListener(final Context context) {
		this.context = context;
	}

	@Override
	public final void onCancel(final DialogInterface dlg) {
		if(context instanceof ShareIn){
			((ShareIn)context).finish();
		}
	}
}
