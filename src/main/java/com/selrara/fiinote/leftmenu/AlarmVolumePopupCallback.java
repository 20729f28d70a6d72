/*
 * Receives events from the percentage popup opened by the volume dialog's title button, and
 * reaches the panel and activity through AlarmVolumePopupListener.
 */
package com.selrara.fiinote.leftmenu;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class AlarmVolumePopupCallback implements ListPopupCallback {
	final AlarmVolumePopupListener parent;

	AlarmVolumePopupCallback(AlarmVolumePopupListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onDismissed() {
		// Clears the title button's selected state when the popup closes.
		this.parent.button.setSelected(false);
	}

	@Override
	public final boolean onItemClicked(int position) {
		this.parent.parent.panel.currentAlarm.enabled = true;
		// Positions map to 20% steps that match the popup list: 0 gives 20 and 4 gives 100.
		// Picking any percentage also sets the enabled flag.
		AppSettings.setMaxVolume(position * 20 + 20);
		this.parent.parent.panel.volumeButton.setText(AppSettings.getInstance(this.parent.parent.activity).maxVolume == 100 ? this.parent.parent.activity
				.getString(R.string.alarm_max) : (AppSettings.getInstance(
				this.parent.parent.activity).maxVolume + "%"));

		// Dismisses the whole volume dialog, not only the popup.
		this.parent.dialog.dismiss();

		return true;
	}

}
