/*
 * Handles the rename button in ExportedFileDialog's title. It closes that dialog and opens
 * ExportNameDialog with the same file, message, share data and cancel behaviour.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

final class RenameClickListener implements View.OnClickListener{

	final ExportedFileDialog dlg;
	final Activity activity;
	final int msgId;
	final File file;
	final String mime;
	final String shareTitle;
	final ArrayList files;
	final boolean finishOnCancel;
	
	RenameClickListener(final ExportedFileDialog dlg,final Activity activity,final int msgId,final File file,final String mime,
			final String shareTitle,
			final ArrayList files,final boolean finishOnCancel){
		this.dlg = dlg;
		this.activity = activity;
		this.msgId = msgId;
		this.file = file;
		this.mime = mime;
		this.shareTitle = shareTitle;
		this.files = files;
		this.finishOnCancel = finishOnCancel;
	}

	@Override
	public final void onClick(final View v) {
		// dismiss, unlike cancel, does not run the cancel listener, so the activity is not
		// finished when moving to the rename step.
		dlg.dialog.dismiss();
		// false keeps the OK label instead of save.
		new ExportNameDialog(activity, this.msgId, this.file,this.mime,this.shareTitle,this.files, this.finishOnCancel, false).show();
	}
}
