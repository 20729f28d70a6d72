package com.gartabex.freenote;

import android.view.View;

/** Left arrow: the previous note of the category. */
final class NavLeftListener implements View.OnClickListener {
	private final FreeNote activity;

	NavLeftListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.previousNote();
	}
}
