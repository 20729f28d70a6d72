/*
 * Runs after the user confirms overwriting an existing template, saving the current note into that
 * template's directory. With overwrite set or a page background present, the work runs as a
 * SaveTemplateTask under a progress dialog; otherwise it runs at once.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.TemplateManager;
import com.gartabex.freenote.R;

final class OverwriteConfirmListener implements DialogInterface.OnClickListener {
	final TemplateSaveListener save;
	final String name, dir;

	OverwriteConfirmListener(TemplateSaveListener save, String name, String dir) {
		this.save = save;
		this.name = name;
		this.dir = dir;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(save.overwrite || AppSettings.current.page.background != null)
			new TaskProgressDialog<NoteMeta>(save.note, R.string.prompt_processing, -1,
					new SaveTemplateTask(save.owner, save.note, name, dir, save.overwrite, save.listener)
					).show();
		else{
			NoteMeta meta = TemplateManager.getInstance().createTemplate(save.note, name, dir, AppSettings.current, save.overwrite);
			// The listener is told only when applying the new template's settings returns false.
			if(!NoteDocument.applyNoteSettings(save.note, meta.dirName, false))
				if(save.listener != null)
					save.listener.onClick(null);
		}
	}
}
