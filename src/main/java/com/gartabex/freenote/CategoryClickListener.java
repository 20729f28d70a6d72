package com.gartabex.freenote;

import android.view.View;

/** Category tap: choose the category to browse. */
final class CategoryClickListener implements View.OnClickListener {
	private final FreeNote activity;

	CategoryClickListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showModeDialog();
	}
}
