/*
 * On click, calls AlarmStore.scheduleAll with the system AlarmManager and shows a short activation
 * toast; the panel is not read.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.config.AlarmStore;
import com.gartabex.freenote.R;

final class SetAlarmClickListener implements android.view.View.OnClickListener
{
	final AlarmPanel panel;
	final Activity activity;
	
	SetAlarmClickListener(AlarmPanel panel,Activity activity) {
		this.panel=panel;
		this.activity=activity;
	}
	
	@Override
	public final void onClick(View v){
		final AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        AlarmStore.getInstance().scheduleAll(activity, alarmManager, true, false);
        // The toast appears after scheduleAll returns, whatever it scheduled.
        Toast.makeText(activity, R.string.prompt_alarm_activated, Toast.LENGTH_SHORT).show();
	}
		
}
