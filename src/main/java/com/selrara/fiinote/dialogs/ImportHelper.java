/*
 * Entry points for importing shared content and for handling the result. importText and importFile
 * each wrap a background task in a progress dialog, and those tasks call showImportResult when
 * they finish. The Open button there leads to openNote, which relaunches the main editor and
 * finishes the current activity.
 */
package com.selrara.fiinote.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

public final class ImportHelper
{

	protected static void showImportResult(final Activity activity, Boolean bval, final String prefixPath, final String title)
	{
		if (bval != null && bval)
		{
			// On success the user can open the imported note or cancel. The Cancel button cancels
			// the dialog, which fires ShareCancelListener and so finishes a ShareIn activity.
			CommonUtils.createDialogBuilder(activity).setTitle(R.string.prompt).setMessage(R.string.prompt_import_ok).setCancelable(true)
					.setOnCancelListener(new ShareCancelListener(activity)).setNegativeButton(android.R.string.cancel, new CancelDialogListener())
					.setPositiveButton(R.string.open, new ImportOkListener(prefixPath, title, activity)).show();
		}
		else
		{
			// A false or null outcome shows the save error and finishes the activity.
			Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}

	public static void openNote(Activity activity, String title)
	{
		UrlDialog.pasteClipboardUrl(activity);
		NavigationHelper.reset();
		Intent intent = new Intent(activity, FiiNote.class);
		intent.putExtra("RUN_SELF", true);
		if (title != null)
			intent.setData(Uri.parse("fiinote_open://" + title));
		// These flags start FiiNote in a task and clear the activities above it, before this
		// activity finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		activity.startActivity(intent);
		activity.finish();
	}

	public static void importText(ShareIn activity, File attFile, CharSequence subject, CharSequence text, String encoding, String ext)
	{
		@SuppressWarnings({ "rawtypes", "unchecked" })
		TaskProgressDialog tpd = new TaskProgressDialog(activity, R.string.prompt_processing, -1, null);
		tpd.setTask(new TextImportTask(text, activity, attFile,  subject, encoding, ext));
		tpd.show();
	}

	public static void importFile(ShareIn activity, File attFile, CharSequence subject, CharSequence text, String encoding, String ext, NotebookManager noteBook, String folder)
	{
		@SuppressWarnings({ "rawtypes", "unchecked" })
		TaskProgressDialog tpd = new TaskProgressDialog(activity, R.string.prompt_processing, -1, null);
		tpd.setTask(new FileImportTask(text, noteBook, folder, activity, attFile,  subject, encoding, ext));
		tpd.show();
	}
}
