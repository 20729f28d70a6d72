package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Puts a shared note package where the viewer reads it: a .notz is copied, a .fpt is unpacked,
 * into the temp "show/" folder. The viewer then opens it read-only.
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
		File source = new File(share.sharedPath);
		try {
			if (share.sharedPath.endsWith(".notz")) {
				copy(new FileInputStream(source), new File(dir, source.getName()));
			} else {
				ZipInputStream zip = new ZipInputStream(new FileInputStream(source));
				try {
					for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
						String name = new File(entry.getName()).getName();
						if (!entry.isDirectory() && name.length() > 0) {
							copy(zip, new File(dir, name));
						}
					}
				} finally {
					zip.close();
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void copy(InputStream in, File dest) throws java.io.IOException {
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			if (!(in instanceof ZipInputStream)) {
				in.close();
			}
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
