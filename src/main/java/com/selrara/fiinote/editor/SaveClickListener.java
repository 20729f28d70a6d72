package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;

/**
 * Confirms "delete all": clears the page's drawings and marks the page for saving.
 */
final class SaveClickListener implements View.OnClickListener {
	final FiiNoteBase host;

	SaveClickListener(FiiNoteBase host) {
		this.host = host;
	}

	@Override
	public final void onClick(View view) {
		host.topMenu.hide();
		if (AppSettings.editorState != null) {
			AppSettings.editorState.document.clear();
			AppSettings.editorState.dirty = true;
			host.changeTracker.scheduleSave();
			host.editor.invalidate();
		}
	}
}
