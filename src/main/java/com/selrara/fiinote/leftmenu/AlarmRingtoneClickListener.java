/*
 * Shows a single-choice dialog of the ringtone names from the resource array. The dialog can be
 * cancelled, and the pick is handled by RingtoneChoiceListener, which gets this listener as its
 * parent.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class AlarmRingtoneClickListener implements View.OnClickListener {
	final AlarmPanel panel;
	final Activity activity;

	AlarmRingtoneClickListener(AlarmPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String[] bellOptions = this.activity.getResources().getStringArray(
				R.array.ringtone);

		// A checked item of -1 means no entry starts selected, whatever ringtone the alarm has
		// now.
		AlertDialog levelDialog = CommonUtils.createDialogBuilder(this.activity)
				.setTitle(R.string.alarm_ring)
				.setSingleChoiceItems(bellOptions, -1, new RingtoneChoiceListener(this))
				.setCancelable(true).create();
		// Back or a touch outside closes the dialog without applying any choice.
		levelDialog.setCanceledOnTouchOutside(true);
		levelDialog.show();
	}
}
