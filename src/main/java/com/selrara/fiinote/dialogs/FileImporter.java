/*
 * Imports plain text files into notes. importPath samples the start of a file and opens a charset
 * picker. That picker's ImportDialogCallback later starts DirectoryImportTask, which calls
 * importChunks for each file to split the decoded text into notes of at most 200000 characters.
 * When importPath fails, a ShareIn context is finished so the share flow ends.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.TxtCharsetDialog;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileImporter
{

	/**
	 * Returns the first directory entry with a non-zero length. It returns null for an empty or
	 * unlistable directory, or one holding only empty files.
	 */
	private static File firstNonEmptyFile(File dir)
	{
		File[] all = dir.listFiles();
		if (all == null || all.length == 0)
			return null;
		for (File f : all)
		{
			if (f.length() > 0)
				return f;
		}
		return null;
	}

	public static void importPath(final Context context, final String path, final NotebookManager noteBook, final String folder)
	{
		File fnote = new File(path);
		if (fnote.isDirectory())
		{
			// For a directory, only the first non-empty entry is sampled for the charset dialog;
			// the callback still receives the directory itself.
			fnote = firstNonEmptyFile(fnote);
			if (fnote == null)
			{
				Toast.makeText(context, R.string.file_not_found, Toast.LENGTH_SHORT).show();
				if (context instanceof ShareIn)
				{
					((ShareIn) context).finish();
				}
				return;
			}
		}
		try
		{
			if (!fnote.canRead())
			{
				Toast.makeText(context, R.string.prompt_nofilepermission, Toast.LENGTH_LONG).show();
				if (context instanceof ShareIn)
				{
					((ShareIn) context).finish();
				}
				return;
			}
			byte[] buf = CommonUtils.readAllLimited(new FileInputStream(fnote), null, 400);
			if (buf == null)
			{
				if (context instanceof ShareIn)
				{
					((ShareIn) context).finish();
				}
				return;
			}
			TxtCharsetDialog charsetSelDlg = new TxtCharsetDialog(context, buf, folder, new ImportDialogCallback(context, new File(path), noteBook, path));
			charsetSelDlg.show();
		}
		catch (Throwable e)
		{
			if (context instanceof ShareIn)
			{
				((ShareIn) context).finish();
			}
		}
	}

	/**
	 * Returns the name of the first note saved, or null when the file is unreadable or no save
	 * produced a name.
	 */
	static String importChunks(Context context, File file, String charset, NotebookManager noteBook, String folderId, byte[] buf) throws IOException
	{

		FileInputStream fin = null;
		String max = null;

		try
		{
			if (file.canRead())
			{
				fin = new FileInputStream(file);
				boolean hasMore;
				int len = 0;
				long noteTimeStamp = System.currentTimeMillis();
				do
				{
					// Each pass fills the buffer after the len bytes carried over from the
					// previous pass; a short read is treated as an error.
					int max_read = Math.min(fin.available(),  buf.length - len);
					if (max_read != fin.read(buf, len, max_read))
						throw new IOException();
					hasMore = fin.available() != 0;
					String text = new String(buf, 0, len + max_read, charset);
					if (hasMore)
					{
						// keep the tail in the buffer so the next read continues it
						int modulus = text.length() % 200000;
						if (modulus == 0 || modulus == text.length())
							modulus = 1;
						text = text.substring(0, text.length() - modulus);
						int keep = text.getBytes(charset).length;
						len = (len + max_read) - keep;

						System.arraycopy(buf, keep, buf, 0, len);
					}

					// one note per 200000 characters
					do
					{
						final String saveStr = text.length() > 200000 ? text.substring(0, 200000) : text;
						

						String notePath = noteBook.getPrefix() + folderId;
						NoteDocument target = new NoteDocument(notePath, NoteEntry.randomId(), null, null);
						target.text = new FiiSpannableStringBuilder(saveStr.replace("\r\n", "\n").replace("\r","\n"));
						target.modified = true;
						// Each chunk takes the next timestamp, so the notes from one file get
						// distinct, rising ids.
						target.noteId = noteTimeStamp++;
						if (!target.save(context, true, false, true))
							throw new IOException();
						if (max == null && target.noteName != null)
							max = target.noteName;
						if (text.length() > 200000)
							text = text.substring(200000);
						else
							break;
					}
					while (true);
				}
				while (hasMore);
			}
		}
		finally
		{
			try
			{
				if (fin != null)
					fin.close();
			}
			catch (Exception e)
			{
				// best effort
			}
		}
		return max;
	}
}
