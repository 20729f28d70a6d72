package com.gartabex.freenote.control;

import android.view.View;

/** Shows the field for the name of a new file or folder. */
final class NewClickListener implements View.OnClickListener {
	private final FileDialog dialog;

	NewClickListener(FileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.selectLayout.setVisibility(View.GONE);
		dialog.createLayout.setVisibility(View.VISIBLE);
		dialog.fileNameEdit.setText("");
		dialog.fileNameEdit.requestFocus();
	}
}
