/*
 * Cancel handler that finishes the calling screen when it is a ShareIn activity; with any other
 * context, cancelling only closes the dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class ShareInCancelListener2 implements
		android.content.DialogInterface.OnCancelListener {
	final Context context;

	ShareInCancelListener2(Context context) {
		this.context = context;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (context instanceof ShareIn)
			((ShareIn) context).finish();

	}
}
