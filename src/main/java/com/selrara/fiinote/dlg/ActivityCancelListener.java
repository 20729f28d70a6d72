/*
 * When the dialog is cancelled, reloads every note through NoteRegistry, calls refresh2 if the
 * activity implements Refreshable, and then finishes the activity in all cases.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.config.NoteRegistry;

final class ActivityCancelListener implements DialogInterface.OnCancelListener{
			
	final Activity activity;
	
	ActivityCancelListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		NoteRegistry.reloadAll();
		if(activity instanceof Refreshable)
			((Refreshable)activity).refresh2();
		activity.finish();
	}

}
