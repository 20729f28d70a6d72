/*
 * Creates an ApplySpansTask, keeps it in note.scheduledTask, and starts it through
 * CommonUtils.executeTask with an empty argument array.
 */
package com.selrara.fiinote.config;

import com.selrara.fiinote.util.CommonUtils;

final class StartLoadTask implements Runnable {
	final NoteDocument note;

	StartLoadTask(NoteDocument note) {
		this.note=note;
	}

	@Override
	public final void run() {
		note.scheduledTask=new ApplySpansTask(note);
		CommonUtils.executeTask(note.scheduledTask, new Boolean[0]);
	}
}
