package com.gartabex.freenote;

import android.content.DialogInterface;

/** After a share: OK goes on to choosing the category. */
final class CategoryOkListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;

	CategoryOkListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showModeDialog();
	}
}
