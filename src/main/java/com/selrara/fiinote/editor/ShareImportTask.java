package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.ZipArchive;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * Puts a shared note package where the viewer reads it: a .notz or .fpt is unpacked, as the export
 * zipped it, into the temp "show/" folder. The viewer then opens it read-only.
 */
final class ShareImportTask implements Task<Boolean> {
	final ShareIn share;
	final TaskProgressDialog<Boolean> dialog;

	ShareImportTask(ShareIn share, TaskProgressDialog<Boolean> dialog) {
		this.share = share;
		this.dialog = dialog;
	}

	@Override
	public final Boolean run() {
		File dir = new File(PathUtils.getTempPath() + "show/");
		CommonUtils.deleteFileTree(dir);
		dir.mkdirs();
		try {
			return ZipArchive.extractZip(new FileInputStream(share.sharedPath), dir.getPath(), null, null, dialog) != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final void onResult(Boolean ok) {
		if (ok != null && ok) {
			Intent intent = new Intent(share, FiiNoteViewer.class);
			intent.putExtra("SOURCE_FILE", share.sharedPath);
			share.startActivity(intent);
		}
		share.finish();
	}
}
