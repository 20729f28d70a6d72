package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.file.FileDialog;

/**
 * Sound choice of the alarm panel: 0 takes the default ringtone, 1 opens the system ringtone
 * picker (request 16) and 2 the file dialog (request 18); AlarmPanel.handleActivityResult takes
 * the picked sound back to the parked alarm.
 */
final class RingtoneChoiceListener implements DialogInterface.OnClickListener {
	final AlarmRingtoneClickListener parent;

	RingtoneChoiceListener(AlarmRingtoneClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AlarmPanel panel = this.parent.panel;
		if (which == 0) {
			panel.soundPath = Settings.System.DEFAULT_RINGTONE_URI.toString();
			panel.currentAlarm.ringtone = panel.soundPath;
			panel.soundText.setEnabled(true);
			Ringtone ringtone = RingtoneManager.getRingtone(this.parent.activity, Settings.System.DEFAULT_RINGTONE_URI);
			panel.soundText.setText(ringtone == null ? panel.soundPath : ringtone.getTitle(this.parent.activity));
			panel.soundCheckView.setSelected(true);
			return;
		}
		Intent intent;
		if (which == 1) {
			intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(panel.soundPath));
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		} else {
			intent = new Intent(this.parent.activity, FileDialog.class);
			intent.putExtra("NEED_FILE", true);
		}
		// The alarm is parked like a page pick, so the result handler can reopen it. That handler
		// reopens a stored alarm as stored, so its edits are saved first.
		AlarmPanel.applyPickedTime(panel);
		AlarmPanel.setChanged(panel);
		if (panel.savedAlarm != null) AlarmPanel.saveAlarm(panel);
		AlarmStore.getInstance().setPendingAlarm(this.parent.activity, panel.currentAlarm);
		try {
			this.parent.activity.startActivityForResult(intent, which == 1 ? 16 : 18);
		} catch (Exception e) {
		}
	}
}
