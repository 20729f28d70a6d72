/*
 * Inserts the recording into the page when the dialog's button is pressed, then resets the
 * recorder's counters and hides bars 3 and 4.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import java.io.File;

/**
 * Puts the finished recording into the page as an attachment.
 */
final class InsertClickListener implements DialogInterface.OnClickListener {
	final VoiceRecorder owner;

	InsertClickListener(VoiceRecorder owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.dialog = null;
		if (owner.service != null) {
			try {
				String path = owner.service.renameAudio();
				// A null path means there is no renamed file, so nothing is inserted.
				if (path != null) {
					File file = new File(path);
					owner.activity.prepareInsert();
					owner.activity.editor.menuHandler.insertFile(file, file.getName(), true, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs whether the insert succeeded, was skipped or threw, so the next recording starts
		// from zero.
		owner.recordTime = 0;
		owner.fileSize = 0;
		owner.silentTime = 0;
		owner.activity.commandBar.hide(3);
		owner.activity.commandBar.hide(4);
	}
}
