/*
 * On click, either loads an alarm into an empty panel or deletes the one it holds. With no
 * savedAlarm, the last stored alarm is bound, or the side menu closes when the store has none.
 * With a savedAlarm, it is removed and cancelled, and the alarm removeById returns is bound. A
 * FiiNote host is then sent message 9, and animatedView slides in.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.editor.FiiNote;

final class ToggleFilterClickListener implements android.view.View.OnClickListener
	{

	final AlarmPanel panel;
	final Activity activity;
	final View animatedView;
	
	ToggleFilterClickListener(AlarmPanel panel,Activity activity,View animatedView) {
		this.panel=panel;
		this.animatedView=animatedView;
		this.activity=activity;
	}
	
	@Override
	public final void onClick(View v)
	{
        if(panel.savedAlarm == null)
        {
            Alarm savedAlarm = AlarmStore.getInstance().getLastAlarm();
            // With nothing to show, the menu closes instead; only the three known host types are
            // handled.
            if (savedAlarm==null) {
    			if (activity instanceof FiiNote) {
    				FiiNote fiinote=(FiiNote)activity;
    				fiinote.scrollView.close(true);
    			} else if (activity instanceof CalendarActivity) {
    				((CalendarActivity)activity).pageView.closeMenu(true);
    			} else if (activity instanceof BrowserActivity) {
    				((BrowserActivity)activity).scrollFrame.closeMenu(true);
    			}	
    			return;
            } 
            panel.bindAlarm(savedAlarm);
        } else
        {
            // Removal runs first and its return value is what the panel binds next; cancelAlarm
            // still gets the removed alarm's own object.
            final Alarm nextAlarm = AlarmStore.getInstance().removeById(activity, panel.savedAlarm.uid);
            AlarmStore.getInstance().cancelAlarm(activity, panel.savedAlarm);
            panel.bindAlarm(nextAlarm);
            // Checking hasMessages keeps at most one message 9 pending, so repeated clicks queue
            // no duplicates.
            if(activity instanceof FiiNote&&!((FiiNote)activity).handler.hasMessages(9))((FiiNote)activity).handler.sendEmptyMessage(9);
            if(animatedView != null)
            {
                // Starts offset by the view's full width and slides into place over 150 ms, easing
                // in and out.
                TranslateAnimation translateanimation = new TranslateAnimation(animatedView.getWidth(), 0.0F, 0.0F, 0.0F);
                translateanimation.setInterpolator(new AccelerateDecelerateInterpolator());
                translateanimation.setDuration(150L);
                animatedView.startAnimation(translateanimation);
            }
        }	
	}
}
