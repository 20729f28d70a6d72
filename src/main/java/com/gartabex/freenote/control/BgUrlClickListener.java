/*
 * A click in the title dialog opens the background dialog on the same FreeNote activity, passing
 * the flag true.
 */
package com.gartabex.freenote.control;

import android.view.View;

/** The background of the note. */
final class BgUrlClickListener implements View.OnClickListener {
	private final TitleDialog dialog;

	BgUrlClickListener(TitleDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		BgDialog.showDialog(dialog.freeNote, true);
	}
}
