/*
 * Handles OK in the template name dialog. The typed name is cleaned, then checked against existing
 * template titles. With oldName set, it renames that template. Without oldName, it either creates
 * a new template in a random directory or, when the title already exists, asks before overwriting
 * through OverwriteConfirmListener. The listener is told after a rename, or when a new template's
 * settings could not be applied.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class TemplateSaveListener implements DialogInterface.OnClickListener {
	final TemplateDialog owner;
	final TextView txtName;
	final FiiNote note;
	final String oldName;
	final View.OnClickListener listener;
	final boolean overwrite;

	TemplateSaveListener(TemplateDialog aThis, TextView txtName, FiiNote note,
			String oldName, View.OnClickListener listener, boolean overwrite) {
		owner = aThis;
		this.txtName = txtName;
		this.note = note;
		this.oldName = oldName;
		this.listener = listener;
		this.overwrite = overwrite;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(txtName);

		String name = txtName.getText().toString()
				.trim();

		// An empty name gets a unique untitled name; any other name is passed through
		// sanitizeFileName.
		if (name.length() == 0) {
			name = TemplateManager
					.getInstance()
					.uniqueName(note.getString(R.string.untitled));
		} else {
			name = CommonUtils.sanitizeFileName(name);
		}

		// Set when the rename would change nothing; in that case the click does nothing more.
		boolean corrupted = false;
		
		String dir = TemplateManager.getInstance().findNameByTitle(name);
		if (dir != null && oldName != null) {
			// The typed title already belongs to the very template being renamed.
			if (dir.equals(oldName)) {
				corrupted = true;
			} else {
				// rename
				NoteMeta meta = TemplateManager
						.getInstance().findTemplate(
								oldName, null);
				// Another template has this title. If oldName's own title already matches the
				// name, ignoring case, nothing is done. Otherwise the name is made unique and dir
				// is cleared, so the rename goes ahead.
				if (oldName.equals(meta.dirName)
						&& name.equalsIgnoreCase(meta.title))
					corrupted = true;
				else {
					name = TemplateManager.getInstance()
							.uniqueName(name);
					dir = null;
				}
			}
		}

		// Past this point dir is non-null only when oldName is null, because the rename branch
		// either sets corrupted or clears dir.
		if (!corrupted) {
			if (dir == null) {
				if(oldName != null) {
					TemplateManager.getInstance().renameTemplate(note, oldName, name);
					if(listener != null)
						listener.onClick(null);
				}
				else{
					// A new template gets NoteEntry.randomId() as its directory. With overwrite
					// set or a page background present, saving runs in a progress task; otherwise
					// it runs at once.
					if(overwrite || AppSettings.current.page.background != null) {
						new TaskProgressDialog<NoteMeta>(note, R.string.prompt_processing, -1,
								new SaveTemplateTask(owner, note, name, NoteEntry.randomId(), overwrite, listener))
							.show();
					}
					else{
						NoteMeta meta = TemplateManager.getInstance().createTemplate(note, name, NoteEntry.randomId(), AppSettings.current, overwrite);
						if(!NoteDocument.applyNoteSettings(note, meta.dirName, false))
							if(listener != null)
								listener.onClick(null);
					}
				}
			} else
				DialogUtils.showConfirmDialog(note, R.string.prompt,
						note.getString(R.string.prompt_overwrite_template), android.R.string.ok, new OverwriteConfirmListener(this, name, dir));
		}
	}
}
