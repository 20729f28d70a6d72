/*
 * Handles a pick in the alarm volume dialog. The second entry sets the alarm's enabled flag and
 * any other entry clears it; the panel's volume button then shows the result.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class AlarmVolumeChoiceListener implements DialogInterface.OnClickListener {
	final AlarmVolumeClickListener parent;

	AlarmVolumeChoiceListener(AlarmVolumeClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.parent.panel.currentAlarm.enabled = (which == 1);

		// Shows the max-volume string at 100, otherwise the stored percentage such as "60%", or
		// the plain volume label when the flag is cleared.
		this.parent.panel.volumeButton.setText(which == 1 ? (AppSettings.getInstance(
				this.parent.activity).maxVolume == 100 ? this.parent.activity.getString(R.string.alarm_max)
				: AppSettings.getInstance(this.parent.activity).maxVolume + "%")
				: this.parent.activity.getString(R.string.alarm_vol));
		// The dialog closes as soon as an entry is picked.
		dialog.dismiss();
	}
}
