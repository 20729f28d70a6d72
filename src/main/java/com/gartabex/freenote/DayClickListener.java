/*
 * Starts DateWidget when the date is tapped. The shared launchingExternal flag is raised first, as
 * the other listeners that open separate screens do.
 */
package com.gartabex.freenote;

import android.content.Intent;
import android.view.View;

import com.gartabex.freenote.find.DateWidget;
import com.gartabex.freenote.store.Settings2;

/** Date tap: the calendar of notes. */
final class DayClickListener implements View.OnClickListener {
	private final FreeNote activity;

	DayClickListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Settings2.prefs.launchingExternal = true;
		activity.startActivity(new Intent(activity, DateWidget.class));
	}
}
