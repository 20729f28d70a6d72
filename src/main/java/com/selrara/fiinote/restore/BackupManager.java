package com.selrara.fiinote.restore;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.gartabex.freenote.R;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.ZipArchive;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Backs the notes folder up into a zip file and restores it from one. The last backup made is
 * remembered, so that it can be restored without picking the file.
 */
public final class BackupManager {
	public static final BackupManager instance = new BackupManager();

	/** Zips the notes folder into a new file in dir; mode 2 also takes the app's other files. */
	public static void backupData(Activity activity, String dir, int mode) {
		NoteRegistry.saveAll(activity);
		String name = "fiinote_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".zip";
		File target = new File(dir, name);
		File[] src = mode == 2
				? new File[]{new File(PathUtils.getNotesPath()), new File(PathUtils.getThirdPartyPath())}
				: new File[]{new File(PathUtils.getNotesPath())};
		AppSettings settings = AppSettings.getInstance(activity);
		settings.lastBackup = target.getAbsolutePath();
		settings.save();
		ZipArchive.backupFiles(activity, src, target.getAbsolutePath());
	}

	/**
	 * Unpacks a backup over the home folder, or puts a page's earlier version from its history back,
	 * and loads the notes anew; false when it cannot.
	 */
	public static boolean restoreFromFile(Context context, String path) {
		File file = new File(path);
		boolean ok = false;
		NoteEntry page = file.getParentFile() == null ? null : NoteRegistry.findNote(file.getParentFile().getName(), null);
		if (page != null && new File(PathUtils.getTempPath(), "histories").equals(file.getParentFile().getParentFile())) {
			// An earlier version from a page's history is saved over that page, a change that the next sync sends.
			NoteDocument doc = NoteDocument.loadFile(page.folder, page.fileName, file, -1, false);
			if (doc != null) doc.textChanged = true;
			ok = doc != null && doc.save(context, true, false, true);
		} else if (file.isFile()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					// a backup holds the notes folder; an archive without it is none, and stays packed
					ok = holdsNotes(file) && ZipArchive.extractZip(in, PathUtils.getHomePath(), null, null, null) != null;
				} finally {
					in.close();
				}
			} catch (IOException e) {
				ok = false;
			}
		}
		if (ok) {
			NoteRegistry.reset(true);
			ok = NoteRegistry.initStorage(context, false) == 0;
		}
		Toast.makeText(context, ok ? R.string.prompt_restore_ok : R.string.prompt_restore_err, Toast.LENGTH_LONG).show();
		// an open editor shows the page as restored, so that its next save does not write the old one back
		if (ok && context instanceof FiiNote) ((FiiNote) context).loadPage(((FiiNote) context).getCurrentPath(), true);
		return ok;
	}

	/** Whether the zip holds the notes folder, as a backup does. */
	private static boolean holdsNotes(File file) throws IOException {
		ZipFile zip = new ZipFile(file);
		try {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
				if (e.nextElement().getName().startsWith(new File(PathUtils.getNotesPath()).getName() + "/"))
					return true;
			return false;
		} finally {
			zip.close();
		}
	}

	/** Restores the backup made last, if it is still there. */
	public static boolean restoreLastBackup(Context context) {
		String last = AppSettings.getInstance(context).lastBackup;
		if (last == null || !new File(last).exists()) {
			Toast.makeText(context, R.string.prompt_restore_err, Toast.LENGTH_LONG).show();
			return false;
		}
		if (!restoreFromFile(context, last)) return false;
		// an open browser lists the restored pages, as after its restore from a file
		if (context instanceof BrowserActivity) ((BrowserActivity) context).refreshList(false, true);
		return true;
	}
}
