/*
 * Opens a date picker on the title dialog's date, converting its year offset from 2000 and its
 * 1-based month. The title dialog receives the picked date.
 */
package com.gartabex.freenote.control;

import android.app.DatePickerDialog;
import android.view.View;

/** Picks the date of the note. */
final class DateClickListener implements View.OnClickListener {
	private final TitleDialog dialog;

	DateClickListener(TitleDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		new DatePickerDialog(dialog.getContext(), dialog, dialog.year + 2000, dialog.month - 1, dialog.day).show();
	}
}
