/*
 * On click, builds and shows an alert saying the data location has changed. Under bold headings it
 * lists the old path, which is the configured storage root plus "/fiinote/", and then the new data
 * directory. Each of its three buttons hands off to a sibling listener: OK cancels the dialog,
 * Help opens a second alert, and the negative button runs the storage-root reset.
 */
package com.selrara.fiinote.editor;

import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.BoldSpan;
import com.gartabex.freenote.R;

final class DataSourceChangedDialogListener implements View.OnClickListener {
	final FiiNote note;
	DataSourceChangedDialogListener(FiiNote note) {
		this.note = note;
	}
	public final void onClick(View view) {
		FiiSpannableStringBuilder ssb = new FiiSpannableStringBuilder(
				note.getString(R.string.datasource_changed) + "\n\n");
		CharSequence title = SpanUtils.applySpan(note.getString(R.string.old_path),
				new BoldSpan());
		ssb.append(title)
				.append("\n")
				.append(AppSettings.getInstance(note).storageRoot + "/fiinote/")
				.append("\n");
		title = SpanUtils.applySpan(note.getString(R.string.new_path), new BoldSpan());
		ssb.append(title).append("\n")
				.append(PathUtils.getDataDir());

		// Each button listener receives this object, so it reaches the note screen through
		// parent.note.
		new AlertDialog.Builder(note)
				.setPositiveButton(android.R.string.ok,
						new CancelDialogListener(this))
				.setNeutralButton(R.string.help, new HelpDialogListener(this))
				.setNegativeButton(R.string.notwarnagain,
						new StorageDirResetListener(this))
				.setCancelable(true).setTitle(android.R.string.dialog_alert_title)
				.setMessage(ssb).show();
	}
}
