/*
 * Toggles the background dialog's tileMode, marking the button selected and blue while it is on
 * and black while it is off. The mode picks the request code of a later picture pick, 11 or 7 for
 * the gallery.
 */
package com.gartabex.freenote.control;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

/** Switches between a stretched and a tiled background picture. */
final class TileClickListener implements View.OnClickListener {
	private final BgDialog dialog;
	private final Button button;

	TileClickListener(BgDialog dialog, Button button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		dialog.tileMode = !dialog.tileMode;
		button.setSelected(dialog.tileMode);
		button.setTextColor(dialog.tileMode ? Color.BLUE : Color.BLACK);
	}
}
