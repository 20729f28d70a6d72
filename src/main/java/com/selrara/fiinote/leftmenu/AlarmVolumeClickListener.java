/*
 * Builds and shows the alarm volume dialog. A custom title holds a text and a right-hand button.
 * The body is a single-choice list from the volume array, handled by AlarmVolumeChoiceListener,
 * and the title button opens a percentage popup through AlarmVolumePopupListener.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

final class AlarmVolumeClickListener implements View.OnClickListener {
	final AlarmPanel panel;
	final Activity activity;

	AlarmVolumeClickListener(AlarmPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String[] volumes = this.activity.getResources().getStringArray(R.array.alarmVols);

		View titleView = ViewInflater.inflate(this.activity, R.layout.dlg_move_to_title);
		((TextView) titleView.findViewById(R.id.title)).setText(R.string.alarm_whenalarm);
		// The title button shows the stored percentage when the alarm's enabled flag is set.
		// Unlike the panel button, it writes 100 as "100%".
		Button volButton = (Button) titleView.findViewById(R.id.right_btn);
		volButton.setText(this.panel.currentAlarm.enabled ? AppSettings.getInstance(
				this.activity).maxVolume
				+ "%"
				: this.activity.getString(R.string.alarm_vol));

		// Entry 1 is pre-checked when enabled is set and entry 0 otherwise, which matches how
		// AlarmVolumeChoiceListener reads the choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setCustomTitle(titleView)
				.setSingleChoiceItems(volumes, this.panel.currentAlarm.enabled ? 1 : 0, new AlarmVolumeChoiceListener(this))
				.setCancelable(true);

		AlertDialog levelDialog = builder.create();

		// The listener is attached after create() because it needs the dialog, so that a
		// percentage pick can dismiss it.
		volButton.setOnClickListener(new AlarmVolumePopupListener(this, levelDialog, volButton));
		levelDialog.setCanceledOnTouchOutside(true);
		levelDialog.show();
	}
}
