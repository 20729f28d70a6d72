/*
 * Opens the Settings activity. launchingExternal is set first, as ShareHelper does before starting
 * another activity, so the flag is already true when the app is left.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;
import android.content.Intent;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.store.Settings;
import com.gartabex.freenote.store.Settings2;

/** Opens the settings screen. */
final class TitleSysSetListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;

	TitleSysSetListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Settings2.prefs.launchingExternal = true;
		activity.startActivity(new Intent(activity, Settings.class));
	}
}
