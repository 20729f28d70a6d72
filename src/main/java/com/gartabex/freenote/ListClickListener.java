/*
 * Opens the note list through the activity when the list button is tapped.
 */
package com.gartabex.freenote;

import android.view.View;

/** List button: the note list. */
final class ListClickListener implements View.OnClickListener {
	private final FreeNote activity;

	ListClickListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openBrowser();
	}
}
