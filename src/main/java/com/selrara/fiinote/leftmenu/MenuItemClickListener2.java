/*
 * Click handler that applies the panel's picked time to its current alarm, saves it, toasts any
 * failure message, and rebinds the panel to nothing or to the store's next alarm.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.alarm2.Alarm;

final class MenuItemClickListener2 implements View.OnClickListener {
    final AlarmPanel menu;
	final Activity activity;
	MenuItemClickListener2(AlarmPanel m,Activity a) { menu=m;activity=a;}
	
	@Override
	public final void onClick(final View v) {
	  // The state before saving is kept here, because pendingId is checked again after the save;
	  // -1 marks an unscheduled alarm.
	  boolean disabled=menu.currentAlarm.pendingId==-1;
	  	  
	  // a disabled alarm is only handled when the store has an alarm at all
	  if(!disabled || AlarmStore.getInstance().getLastAlarm()!=null)
	  {
		  AlarmPanel.applyPickedTime(menu);
		  String fail=AlarmPanel.saveAlarm(menu);
		  if(fail!=null)
			   Toast.makeText(activity, fail, Toast.LENGTH_LONG).show();
	      
		  if(menu.currentAlarm.pendingId==-1)menu.bindAlarm(null);
		  else{
	
			  Alarm lastAlarm=AlarmStore.getInstance().getNextAlarm(menu.currentAlarm.uid);
			  
			  // If there is no next alarm, the panel keeps its current binding unless the alarm
			  // was unscheduled before the save.
			  if(lastAlarm!=null || disabled)menu.bindAlarm(lastAlarm);
		  }
		  
	  }
	}
}
