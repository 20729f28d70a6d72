/*
 * Background import of a text file, or of every entry in a directory, into notes using the charset
 * picked in the charset dialog. It reads the source file, path, notebook and context from the
 * ImportDialogCallback that created it. It holds the sync-state and note registry locks for the
 * whole import. It leaves folderId, isDirectory and resultPath set so that onResult can pass them
 * to ImportResultDisplayer.
 */
package com.selrara.fiinote.dialogs;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;

import java.io.File;

final class DirectoryImportTask implements Task
{
	String folderId;
	boolean isDirectory;
	String resultPath;
	final String charset;
	final TaskProgressDialog progress;
	final ImportDialogCallback owner;

	DirectoryImportTask(ImportDialogCallback owner, String charset, TaskProgressDialog progress)
	{
		this.owner = owner;
		this.charset = charset;
		this.progress = progress;
		resultPath = null;
	}

	private Boolean convert()
	{
		try
		{
			// One read buffer, reused by every FileImporter.importChunks call in this run.
			byte[] buf = new byte[600003];
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception e1)
			{

			}
			SyncState ss = SyncState.getInstance();
			if (ss == null)
				return false;
			synchronized (ss.lock)
			{
				synchronized (NoteRegistry.lock)
				{
					if (owner.file.isDirectory())
					{
						folderId = NoteRegistry.buildCategoryKey(owner.context, owner.noteBook, owner.path);
						isDirectory = true;
						// One progress step per directory entry, matching the maximum that
						// ImportDialogCallback set from the same file.list() count.
						for (String fn : owner.file.list())
						{
							String result = FileImporter.importChunks(owner.context, new File(owner.path, fn), charset, owner.noteBook, folderId, buf);
							if (resultPath == null && result != null)
								resultPath = result;
							progress.incrementProgressBy(1);
						}

						if (resultPath != null)
						{
							owner.noteBook.renumberPages(null);
							owner.noteBook.invalidateCount();
							owner.noteBook.addTag(folderId, 0, null);
							owner.noteBook.saveAll(owner.context);
						}
					}
					else
					{

						// A single file goes to the literal "##unfiled" folder and gets no
						// renumbering, tagging or notebook save here.
						folderId = "##unfiled";
						isDirectory = false;
						resultPath = FileImporter.importChunks(owner.context, owner.file, charset, owner.noteBook, folderId, buf);

					}
				}
			}
			return true;
		}
		catch (Throwable e)
		{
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
		ImportResultDisplayer.showSaveResult(owner.context, bval, resultPath, owner.noteBook.getPrefix() + folderId, false, false, isDirectory);
	}

}
