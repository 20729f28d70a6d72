package com.gartabex.freenote;

import android.view.View;

/** New button: saves the note and starts a new one in the current category. */
final class NewClickListener implements View.OnClickListener {
	private final FreeNote activity;

	NewClickListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadCurrentNote();
	}
}
