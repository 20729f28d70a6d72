package com.gartabex.freenote.alarm;

import android.content.DialogInterface;

/** Ring at the set volume (0) or at full volume (1). */
final class VolumeChoiceListener implements DialogInterface.OnClickListener {
	private final AlarmConfig config;

	VolumeChoiceListener(AlarmConfig config) {
		this.config = config;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		config.setVolMode(which == 1);
		dialog.dismiss();
	}
}
