/*
 * Flips the auto-sync toggle and stores the matching interval in AppSettings, forcing a sync when
 * switching on. It then brings the interval spinner's visibility and selection in line with the
 * stored value.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.net.SyncThread;

final class AutoSyncToggleListener implements View.OnClickListener {
	final SettingsPanel2 owner;
	final ImageView toggleView;
	final Spinner intervalSpinner;
	final Activity activity;
	AutoSyncToggleListener(SettingsPanel2 owner, ImageView toggleView, Spinner intervalSpinner, Activity activity) {
		this.owner = owner;
		this.toggleView = toggleView;
		this.intervalSpinner = intervalSpinner;
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		toggleView.setSelected(!toggleView.isSelected());
		// Switching on stores 2*60*60*1000 = 7,200,000 ms (120 minutes); switching off stores 0.
		AppSettings.setAutoSync(toggleView.isSelected() ? 2*60*60*1000 : 0);
		if( toggleView.isSelected())
		{
			SyncThread.getInstance();
			SyncThread.forceSync();
		}
		intervalSpinner.setVisibility(AppSettings.getInstance(activity).autoSync == 0 ? View.GONE : View.VISIBLE);
		// Stored milliseconds become minutes, so 7,200,000 / 60 / 1000 = 120, which
		// indexOfInterval maps to index 3.
		intervalSpinner.setSelection(SettingsPanel2.indexOfInterval(AppSettings.getInstance(activity).autoSync / 60 / 1000));
	}
}
