/*
 * Swaps the file dialog from its name field back to the file list, hiding the keyboard.
 */
package com.gartabex.freenote.control;

import android.view.View;

/** Leaves the new name field. */
final class CancelClickListener implements View.OnClickListener {
	private final FileDialog dialog;

	CancelClickListener(FileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.createLayout.setVisibility(View.GONE);
		dialog.selectLayout.setVisibility(View.VISIBLE);
		// The clicked button's window token lets the keyboard close.
		dialog.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		dialog.updateSelectButton();
	}
}
