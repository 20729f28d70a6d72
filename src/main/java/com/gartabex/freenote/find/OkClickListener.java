package com.gartabex.freenote.find;

import android.view.View;

/** Finds the notes whose title or text holds the words entered. */
final class OkClickListener implements View.OnClickListener {
	private final DateWidget widget;

	OkClickListener(DateWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onClick(View v) {
		String text = widget.nameEdit.getText().toString().trim();
		if (text.length() == 0) return;
		widget.inputManager.hideSoftInputFromWindow(widget.nameEdit.getWindowToken(), 0);
		widget.openFindPage(text);
	}
}
