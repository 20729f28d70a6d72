/*
 * Click handler for a PreviewDialog that flips a checkable row's mark, then has the dialog rebuild
 * its preview.
 */
package com.selrara.fiinote.export;

import android.view.View;
import android.widget.CheckedTextView;

final class CheckedToggleListener implements View.OnClickListener {
	final PreviewDialog dialog;

	CheckedToggleListener(PreviewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Only CheckedTextView views may use this listener; any other view fails this cast.
		final CheckedTextView check = (CheckedTextView)v;
		check.setChecked(!check.isChecked());
		PreviewDialog.updatePreview(dialog, dialog.context, dialog.exporter);
	}
}
