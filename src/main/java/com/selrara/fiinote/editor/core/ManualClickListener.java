/*
 * Handles the bar's manual button according to edit mode. When editMode is 6 it shows the
 * presentation dialog, cancels timed play, clears the selection and redraws; otherwise it opens
 * the export dialog with a file name made from a note title.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.export.FileExporter;
import com.selrara.fiinote.dlg.FptDialog;
import com.selrara.fiinote.util.CommonUtils;

final class ManualClickListener implements View.OnClickListener {
	final FptBar owner;
	ManualClickListener(FptBar owner) {
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {
		if(owner.activity.editMode==6) 
		{
			// 说明
			new FptDialog(owner.activity).show();
			owner.handler.removeMessages(1);
			owner.setSelectedIndex(-1);
			owner.editView.invalidate();
		}
		else
		{
			String title;
			// The title comes from the registry entry of the key navigator's return file when one
			// is set, and nothing happens if that entry is missing; otherwise from the current
			// document.
			if(owner.editView.keyNavigator.returnFile!=null)
			{
				NoteEntry ne=NoteRegistry.storeOf(AppSettings.currentStoreKey).findEntry(owner.editView.keyNavigator.returnFile);
				if(ne==null)return;
				title=ne.displayName(true);
			}else
				title=AppSettings.currentDocument.getTitle();
			AppSettings.setExportKey(null);
			FileExporter.showExportDialog(owner.activity,CommonUtils.sanitizeFileName(title),true);
		}
	}
}
