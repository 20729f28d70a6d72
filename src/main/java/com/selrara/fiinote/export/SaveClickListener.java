/*
 * Handles the export dialog's save button by storing the radio choice as the full-export setting,
 * then opening a storage-path picker.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.RadioGroup;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.gartabex.freenote.R;

final class SaveClickListener implements DialogInterface.OnClickListener {
	final RadioGroup radioGroup;
	final Activity activity;
	final boolean isTemplate;
	SaveClickListener(RadioGroup group, Activity host, boolean template){
		radioGroup = group;
		activity = host;
		isTemplate = template;
	}
	@Override
	public final void onClick(DialogInterface d, int w) {
		// Only radio2 selects full export; none checked (-1) or any other choice means partial.
		AppSettings.setFullExport(radioGroup.getCheckedRadioButtonId() == R.id.radio2);
		// The picker's request code is 47 for templates, 23 otherwise.
		AttachmentHelper.showPathDialog(activity, isTemplate ? 47 : 23, null, false,
				NoteRegistry.getStoragePaths(),
				AppSettings.getInstance(activity).exportDir);
		d.dismiss();
	}
}
