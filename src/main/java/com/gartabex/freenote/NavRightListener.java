package com.gartabex.freenote;

import android.view.View;

/** Right arrow: the next note of the category. */
final class NavRightListener implements View.OnClickListener {
	private final FreeNote activity;

	NavRightListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.nextNote();
	}
}
