/*
 * Updates the alarm panel each time its time picker changes. It shows how long remains until the
 * picked time and enables OK only when that time differs from now.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.TimePicker;

import java.util.Calendar;

final class TimeChangeListener implements TimePicker.OnTimeChangedListener
{
    final AlarmPanel panel;

    TimeChangeListener(AlarmPanel alarmpanel)
    {
        panel = alarmpanel;
    }

    public final void onTimeChanged(TimePicker timepicker, int hourOfDay, int minute)
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are year, month and day of month; 11 and 12 below are hour of
        // day and minute.
        int year = calendar.get(1);
        int month = calendar.get(2);
        int day = calendar.get(5);
        long delay;
        if(calendar.get(11) == hourOfDay && calendar.get(12) == minute)
        {
            panel.timeInfoText.setText("");
            panel.okButton.setEnabled(false);
        }
        else
        {
            calendar.set(year, month, day, hourOfDay, minute, 0);
            delay = calendar.getTime().getTime() - System.currentTimeMillis();
            // For example, picking 08:00 at 09:30 gives a delay of minus 90 minutes, so the panel
            // is given one day minus 90 minutes.
            if(delay != 0L)
            {
                // A time already past today is taken as the same time tomorrow
                AlarmPanel.updateRemainingTime(panel, delay > 0L ? delay : 0x5265c00L + delay);
            }
            else
            {
                panel.timeInfoText.setText("");
            }
            panel.okButton.setEnabled(delay != 0L);
        }
        // Runs on every change, including when the picked time equals the current one.
        AlarmPanel.setTimeChanged(panel);
    }
}
