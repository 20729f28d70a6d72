package com.gartabex.freenote.control;

import android.view.View;

/** Closes the file dialog without a choice. */
final class CancelBtnClickListener implements View.OnClickListener {
	private final FileDialog dialog;

	CancelBtnClickListener(FileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.finish();
	}
}
