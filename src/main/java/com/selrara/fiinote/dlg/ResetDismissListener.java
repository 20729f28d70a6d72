/*
 * Resets AppSettings first and then cancels the dialog, so any cancel listener runs after the
 * settings are reset.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;

final class ResetDismissListener implements DialogInterface.OnClickListener{

	@Override
	public final void onClick(final DialogInterface dlg, final int which) {
		AppSettings.reset();
		dlg.cancel();
	}				
	
}
