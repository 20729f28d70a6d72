/*
 * Background task that turns a list of image files into notes in one notebook folder and then
 * reports the outcome. run does the whole conversion while holding the sync-state lock and then
 * the note registry lock. It steps the progress dialog once per path and keeps the first note path
 * that was created. onResult casts its argument to the Boolean that run returns and hands it, with
 * that path, to ImportResultDisplayer.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;
import android.util.Log;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;

import java.io.File;

final class ConvertTask implements Task
{
	final String[] paths;
	final Context context;
	final NotebookManager noteBook;
	final String folder;
	final TaskProgressDialog progress;
	final boolean keepOriginal;
	/**
	 * First non-null note path returned by ImageImporter; it stays null when no image produced a
	 * note, and showSaveResult treats that as failure.
	 */
	String resultPath;

	ConvertTask(String[] paths, Context context, NotebookManager noteBook, String folder, TaskProgressDialog progress, boolean keepOriginal)
	{
		this.paths = paths;
		this.context = context;
		this.noteBook = noteBook;
		this.folder = folder;
		this.progress = progress;
		this.keepOriginal = keepOriginal;
		resultPath = null;
	}

	private Boolean convert()
	{
		try
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception e)
			{

			}
			SyncState ss = SyncState.getInstance();
			if (ss == null)
				return false;
			// The two locks are taken in the same order that DirectoryImportTask takes them.
			synchronized (ss.lock)
			{
				synchronized (NoteRegistry.lock)
				{
					// Incremented after each image so every note gets its own timestamp; three
					// paths get curTime, curTime+1 and curTime+2.
					long curTime = System.currentTimeMillis();
					for (String path : paths)
					{
						String result = ImageImporter.createNoteFromImage(context, new File(path), noteBook, folder, curTime++, false, 0, 0, 0);
						if (resultPath == null && result != null)
							resultPath = result;
						progress.incrementProgressBy(1);
					}
					// Renumbering, tagging and saving the notebook happen only when at least one
					// note was created.
					if (resultPath != null)
					{
						noteBook.renumberPages(null);
						noteBook.invalidateCount();
						noteBook.addTag(folder, 0, null);
						noteBook.saveAll(context);
					}
				}
			}
			return true;
		}
		catch (Exception e)
		{
			Log.d("FreeNote", "convert failed.", e);
			return false;
		}
	}

	@Override
	public Object run()
	{
		return convert();
	}

	@Override
	public void onResult(Object result)
	{
		Boolean bval = (Boolean) result;
		ImportResultDisplayer.showSaveResult(context, bval, resultPath, noteBook.getPrefix() + folder, false, !keepOriginal, true);
	}

}
