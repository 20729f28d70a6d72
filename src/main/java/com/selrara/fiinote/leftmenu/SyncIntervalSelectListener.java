/*
 * Stores the picked spinner interval as milliseconds and forces a sync only when
 * AppSettings.setAutoSync reports true.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.net.SyncThread;

final class SyncIntervalSelectListener implements AdapterView.OnItemSelectedListener {
	final SettingsPanel2 owner;
	SyncIntervalSelectListener(SettingsPanel2 owner) {
		this.owner = owner;
	}
	
	public final void onItemSelected(AdapterView<?> parent, View v, int index, long id) {
		// For example, index 1 picks 30 minutes, which is 30*60*1000 = 1,800,000 ms.
		if(AppSettings.setAutoSync(SettingsPanel2.syncIntervals[index]*60*1000))
		{
			SyncThread.getInstance();
			SyncThread.forceSync();
		}
	}

	/**
	 * Nothing happens when the selection clears, so the stored interval stays.
	 */
	public final void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
