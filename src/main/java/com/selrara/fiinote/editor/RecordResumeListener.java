/*
 * Resume button of the info dialog: it rebinds the record service, sends START, polls status after
 * 100 ms and hides command bar slot 4.
 */
package com.selrara.fiinote.editor;

import android.app.Service;
import android.content.DialogInterface;

final class RecordResumeListener implements DialogInterface.OnClickListener {
	final VoiceRecorder owner;
	RecordResumeListener(VoiceRecorder owner) {
		this.owner = owner;
	}
	public final void onClick(DialogInterface dialog, int which) {
		// BIND_AUTO_CREATE creates the service if needed; the connection callback arrives later
		// and runs syncWithService, while startService delivers the START command.
		owner.activity.bindService(owner.serviceIntent, owner.connection, Service.BIND_AUTO_CREATE);
		owner.dialog = null;
		owner.serviceIntent.putExtra("MSG", "START");
		owner.activity.startService(owner.serviceIntent);
		if(owner.dialog!=null) {
			owner.dialog.dismiss();
			owner.dialog = null;			
		}
		owner.handler.postDelayed(owner.pollRunnable, 100);
		owner.activity.commandBar.hide(4);
	}
}
