/*
 * Opens the colour picker for the note's paper colour. On OK, it keeps the pick in the title
 * dialog and shows it on the button as a colour and as hex text. Cancel changes nothing.
 */
package com.gartabex.freenote.control;

import android.view.View;
import android.widget.Button;

import com.gartabex.freenote.store.Settings2;

import yuku.ambilwarna.a;

/** Picks the paper colour of the note. */
final class ColorClickListener implements View.OnClickListener, a.OnAmbilWarnaListener {
	private final TitleDialog dialog;
	private final Button button;

	ColorClickListener(TitleDialog dialog, Button button) {
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		// A bgColor of 0 falls back to the default paper colour as the picker's starting colour.
		int color = dialog.bgColor == 0 ? Settings2.prefs.paperColor : dialog.bgColor;
		new a(dialog.getContext(), Settings2.prefs.paperColor, color, this).c();
	}

	@Override
	public void onOk(a picker, int color) {
		dialog.bgColor = color;
		button.setBackgroundColor(color);
		// The hex text covers all eight ARGB digits, so opaque red reads ffff0000.
		button.setText(Integer.toHexString(color));
	}

	@Override
	public void onCancel(a picker) {
	}
}
