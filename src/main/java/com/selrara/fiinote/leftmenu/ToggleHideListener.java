/*
 * On click, flips beepView's selection, stores it as the current alarm's silent flag, and enables
 * or disables the sound controls to match.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class ToggleHideListener implements android.view.View.OnClickListener {

	final AlarmPanel panel;
	final Activity activity;
	
	ToggleHideListener(AlarmPanel panel,Activity activity) {
		this.panel=panel;
		this.activity=activity;
	}
	
	@Override
	public final void onClick(View v){
		panel.beepView.setSelected(!panel.beepView.isSelected());
        panel.currentAlarm.silent = panel.beepView.isSelected();
        // While silent, the sound checkbox, its label view looked up by id in the activity, and
        // the snooze spinner are disabled through setEnabledWithAlpha; they are enabled again when
        // silent is cleared.
        CommonUtils.setEnabledWithAlpha(panel.soundCheckView, !panel.currentAlarm.silent);
        CommonUtils.setEnabledWithAlpha(activity.findViewById(R.id.list_scheck_txt), !panel.currentAlarm.silent);
        CommonUtils.setEnabledWithAlpha(panel.snoozeSpinner, !panel.currentAlarm.silent);
	}

}
