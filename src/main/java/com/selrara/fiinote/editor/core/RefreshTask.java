/*
 * Delayed (kind 2) task whose run replaces any pending message 3 on the current note's handler
 * with one sent 100 ms later.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.editor.FiiNoteBase;

public final class RefreshTask extends ThumbnailTask {

	public RefreshTask(String key) {
		super(2, key);
	}

	@Override
	public final void execute() {
		FiiNoteBase main = ThumbnailCache.currentNote;
		if (main != null) {
			main.handler.removeMessages(3);
			main.handler.sendEmptyMessageDelayed(3, 100);
		}
	}
}
