/*
 * Reports the outcome of a save or conversion. showSaveResult chooses a message from three things:
 * whether a note path exists, what kind of context it runs in, and the Boolean outcome. Share and
 * viewer contexts go through ImportHelper.showImportResult; other contexts get their own dialog
 * with an open button and, optionally, a move button.
 */
package com.selrara.fiinote.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.editor.MhtViewer;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class ImportResultDisplayer {
	public static void showConvertFailure(final Context context) {
		SpannableStringBuilder sb = new SpannableStringBuilder(
				context.getString(R.string.pdf_convert_failed_tips)).append(
				"\n");
		sb.append("\n" + context.getString(R.string.failed) + "\n");
		DialogUtils.showInfoDialog(
				context,
				context.getString(R.string.prompt),
				sb);
		if (context instanceof ShareIn) {
			((Activity) context).finish();
		}
	}

	/**
	 * A null path means nothing was saved. In moveMode this shows the conversion-failure dialog;
	 * otherwise it shows a restore-error toast. A ShareIn context is finished either way.
	 */
	public static void showSaveResult(final Context context, Boolean bval,
			String path, final String title, boolean attachFile,
			final boolean moveMode, boolean notSingle) {
		if (path == null) {
			if (moveMode)
				showConvertFailure(context);
			else {
				Toast.makeText(
						context,
						R.string.prompt_restore_err,
						Toast.LENGTH_LONG).show();
				if (context instanceof ShareIn) {
					((Activity) context).finish();
				}
			}
		} else if (context instanceof ShareIn
				|| context instanceof FiiNoteViewer
				|| context instanceof MhtViewer) {
			// The title goes in as the prefix path and path goes in as the title, so
			// ImportOkListener opens the page title and then the note path.
			ImportHelper.showImportResult((Activity) context, bval, title,
					path);
		} else if (bval != null && bval) {
			SpannableStringBuilder sb;
			// In moveMode, the grey conversion-failure tip is shown above the success line.
			if (!moveMode)
				sb = new SpannableStringBuilder();
			else {
				sb = SpanUtils.colored(context.getString(R.string.pdf_convert_failed_tips),0xffa0a0a0);
				sb.append("\n");
			}
			sb.append("\n"
					+ context
							.getString(R.string.prompt_import_ok)
					+ "\n");
			AlertDialog.Builder ad = CommonUtils
					.createDialogBuilder(context)
					.setTitle(R.string.prompt)
					.setMessage(sb)
					.setCancelable(false)
					.setPositiveButton(
							android.R.string.ok,
							new OpenNoteListener(context, path,
									attachFile, title));
			// The Move to button is offered only when notSingle is set.
			if (notSingle)
				ad.setNegativeButton(R.string.move_to,
						new MoveNoteClickListener(context, title, path,
								attachFile));
			ad.show();
		} else {
			Toast.makeText(context, R.string.prompt_save_err,
					Toast.LENGTH_LONG).show();
		}
	}

}
