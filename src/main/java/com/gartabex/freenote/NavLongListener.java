/*
 * On a long press of either arrow, saves the current note and then opens PageBrowser.
 */
package com.gartabex.freenote;

import android.content.Intent;
import android.view.View;

import com.gartabex.freenote.page.PageBrowser;
import com.gartabex.freenote.store.Settings2;

/** A long press on either arrow shows all pages of the category. */
final class NavLongListener implements View.OnLongClickListener {
	private final FreeNote activity;

	NavLongListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		// The note is saved first. If the save fails, the storage error is shown and the browser
		// is not opened.
		try {
			activity.saveNote(false);
		} catch (Exception e) {
			activity.showSdFailure();
			// Returning true even after a failure consumes the long press, so no click follows it.
			return true;
		}
		Settings2.prefs.launchingExternal = true;
		activity.startActivity(new Intent(activity, PageBrowser.class));
		return true;
	}
}
