/*
 * Task that creates a template from the note and the current settings, then applies the template's
 * settings to the note.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.editor.FiiNote;

final class SaveTemplateTask implements Task {
	final TemplateDialog owner;
	final FiiNote note;
	final String name, dirName;
	final View.OnClickListener listener;
	final boolean overwrite;

	SaveTemplateTask(TemplateDialog aThis, FiiNote note, String name,
			String dirName, boolean overwrite, View.OnClickListener listener) {
		owner = aThis;
		this.note = note;
		this.name = name;
		this.dirName = dirName;
		this.overwrite = overwrite;
		this.listener = listener;
	}

	@Override
	public Object run() {
		return TemplateManager.getInstance().createTemplate(note, name,
				dirName, AppSettings.current, overwrite);
	}

	@Override
	public void onResult(Object result) {
		NoteMeta meta = (NoteMeta)result;
		// The listener is notified when no template came back or its settings could not be
		// applied; after a successful apply it is not called.
		if (!(meta != null && NoteDocument.applyNoteSettings(note,
				meta.dirName, false)))
			if (listener != null)
				listener.onClick(null);
	}
}
