/*
 * Imports a single file, or the accepted files of a folder, into a notebook as a background Task.
 * Each file is inserted through ImageInserter while the sync state lock and then the registry lock
 * are held. run records the target folder key, the first created note and whether folder mode was
 * used, and onResult reports these.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class FolderImportTask2 implements Task {
	final Context context;
	final NotebookManager book;
	final TaskProgressDialog progress;
	final String fallbackTitle;
	String bookName;
	final String[] acceptedNames;
	boolean folderMode;
	final File folder;
	final String folderPath;
	final boolean overwrite;
	final int colorValue;
	final String extraName;
	String firstNote;
	FolderImportTask2(final File folder, final Context context,
			final NotebookManager book, final String folderPath,
			final String[] acceptedNames, final int colorValue,
			final boolean overwrite, final String extraName,
			final TaskProgressDialog progress, final String fallbackTitle) {
		this.folder = folder;
		this.context = context;
		this.book = book;
		this.folderPath = folderPath;
		this.acceptedNames = acceptedNames;
		this.colorValue = colorValue;
		this.overwrite = overwrite;
		this.extraName = extraName;
		this.progress = progress;
		this.fallbackTitle = fallbackTitle;
		firstNote = null;
	}

	private Boolean importFolder() {
		try {
			// A one-second pause comes before the import, and an interruption of it is ignored.
			try{
				Thread.sleep(1000);
			} catch (Exception e) {}
			final SyncState syncHolder = SyncState.getInstance();
			if (syncHolder == null) {
				return false;
			}
			synchronized (syncHolder.lock) {
				synchronized (NoteRegistry.lock) {
					// A non-directory is inserted as one note into the "##unfiled" folder, using
					// fallbackTitle.
					if (!folder.isDirectory()) {// 单个文件
						bookName = "##unfiled";
						folderMode = false;
						firstNote = ImageInserter.insertImage(context, folder, book,
								bookName, System.currentTimeMillis(),
								colorValue, overwrite, fallbackTitle, extraName);
					} else {
						bookName = NoteRegistry.buildCategoryKey(context, book, folderPath);
						folderMode = true;
						// If the directory cannot be listed, list returns null, the loop throws,
						// and the task reports false.
						final String[] fileNames = folder.list();
						long insertTime = System.currentTimeMillis();
						for (final String fileName : fileNames) {
							// Only names ending with one of acceptedNames are imported, and
							// progress advances only for those files.
							if (CommonUtils.endsWithAny(fileName, acceptedNames)) {
								// insertTime is incremented for each file, so three files started
								// at t get times t, t+1 and t+2, which keeps them distinct and in
								// listing order.
								final String noteUid = ImageInserter.insertImage(
										context, new File(folderPath, fileName), book, bookName,
										insertTime++, colorValue, overwrite, null, extraName);
								if (firstNote == null && noteUid != null) {
									firstNote = noteUid;
								}
								progress.incrementProgressBy(1);
							}
						}
						// Notebook bookkeeping and the folder tag run only when at least one note
						// was created.
						if (firstNote != null) {
							book.renumberPages((NoteEntry) null);
							book.invalidateCount();
							book.addTag(bookName, 0, null);
							book.saveAll(context);
						}
					}
				}
				return true;
			}
		} catch (final Exception e) {
			return false;
		}
	}

	@Override
	public Object run() {
		return importFolder();
	}

	@Override
	public void onResult(Object result) {
		final Boolean success = (Boolean) result;
		// folderMode tells the result display whether a whole folder or a single file was
		// imported.
		ImportResultDisplayer.showSaveResult(context, success, firstNote, book.getPrefix() + bookName, false, false, folderMode);
	}
}
