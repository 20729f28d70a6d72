/*
 * Negative-button handler for the preview dialog; it cancels rather than dismisses, so the
 * dialog's cancel listener also runs.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
	final PreviewDialog owner;

	CancelClickListener2(PreviewDialog owner){
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog,
			int which)
	{
		dialog.cancel();
	}
}
