/*
 * Click handler for any dialog button it is attached to. It passes its activity to
 * BillingManager.refreshActivity with false and ignores the dialog and which arguments.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.BillingManager;

final class ActivityClickListener implements DialogInterface.OnClickListener{

	final Activity activity;
	
	ActivityClickListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		BillingManager.refreshActivity(activity, false);
	}
}
