/*
 * A ViewFilter that decides whether a confirm action on the alarm panel may go ahead. It returns
 * false for an unchanged panel whose alarm differs in time from the saved one, or has nothing
 * saved and is valid. In that case it either toasts a hint or, with showMsg, reloads a calendar
 * host's day items. Otherwise an unchanged panel is saved, and true follows after that reload.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ViewFilter;
import com.gartabex.freenote.R;

final class ValidatingConfirmListener implements ViewFilter
{

	final AlarmPanel panel;
	final Activity activity;
	
	ValidatingConfirmListener(AlarmPanel panel,Activity activity){
		this.panel=panel;
		this.activity=activity;
	}
	
	@Override
	public final boolean filter(View v,boolean showMsg)
	{
        // A panel already marked changed skips both the check and the save.
        if(!panel.changed)
        {
            AlarmPanel.applyPickedTime(panel);
            // && binds tighter than ||, so this reads (saved exists and time differs) or (nothing
            // saved and current is valid).
            if(panel.savedAlarm != null && !panel.currentAlarm.sameTime(panel.savedAlarm) || 
               panel.savedAlarm == null && panel.currentAlarm.isValid())
            {
                // With showMsg false, the toast appears; %1 and %2 in the prompt become the
                // platform's OK and Cancel labels.
                if(!showMsg)
                    Toast.makeText(activity, activity.getString(R.string.prompt_click_2)
                    		.replace("%1", activity.getString(android.R.string.ok))
                    		.replace("%2", activity.getString(android.R.string.cancel)), 
                               Toast.LENGTH_SHORT).show();
                else {
                	
            	  if (activity instanceof CalendarActivity) {
        		     CalendarActivity calendar=(CalendarActivity)activity;
        		     calendar.dayController.reloadItems();
               	  }
                  	
                }
                // false tells the caller to stop, and the alarm is left unsaved.
                return false;
            }
            
    	    final String msg = AlarmPanel.saveAlarm(panel);
    	    if(msg != null)
    		    AlarmPanel.showMessage(panel, msg);
        }
	    
		// Calendar hosts reload their day items on every path that returns true.
		if (activity instanceof CalendarActivity) {
		   CalendarActivity calendar=(CalendarActivity)activity;
		   calendar.dayController.reloadItems();
     	}
        
        return true;
	}
	
}
