/*
 * Reports a sync as blocked when the wrapped check is blocked or when the note's metadata, looked
 * up by title under TemplateManager.lock, is gone or its updateTime no longer equals the
 * snapshot's modified value, so any edit aborts the upload.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.storage.notes.PageSnapshot;

final class SyncCancelCheck implements SyncCheck {
	final TemplateManager noteManager;
	final PageSnapshot noteInfo;
	final SyncCheck outerCancel;

	SyncCancelCheck(SyncCheck outerCancel, TemplateManager noteManager,
			PageSnapshot noteInfo) {
		this.outerCancel = outerCancel;
		this.noteManager = noteManager;
		this.noteInfo = noteInfo;
	}

	@Override
	public final boolean isBlocked() {
		if (outerCancel != null && outerCancel.isBlocked())
			return true;
		synchronized (TemplateManager.lock) {
			NoteMeta noteMeta = noteManager.templates.get(noteInfo.title);
			return noteMeta == null
					|| noteMeta.updateTime != noteInfo.modified;
		}
	}
}
