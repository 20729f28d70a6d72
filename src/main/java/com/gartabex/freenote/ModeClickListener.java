package com.gartabex.freenote;

import android.view.View;

/** Mode button: the menu of writing modes. */
final class ModeClickListener implements View.OnClickListener {
	private final FreeNote activity;

	ModeClickListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openContextMenu(v);
	}
}
