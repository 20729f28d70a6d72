/*
 * Click listener bound to one ListEntry of the calendar list. An entry with no folder but with a
 * note or summary opens that note by key. Any other entry opens the alarm_set menu with an
 * AlarmPanel for it.
 */
package com.selrara.fiinote.calendar;

import android.view.View;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.leftmenu.AlarmPanel;
import com.gartabex.freenote.R;

import java.util.Calendar;

final class ItemClickListener implements View.OnClickListener {
    final CalendarListAdapter adapter;
    final ListEntry item;

    ItemClickListener(CalendarListAdapter adapter, ListEntry item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (item.folder == null && (item.note != null || item.summary != null)) {
            adapter.activity.openNoteFile(item.key);
        } else {
            View panel = adapter.activity.pageView.showMenu(R.layout.alarm_set, true, true, adapter.activity.pageView.openCallback, false);
            // With no alarm yet, one is built for the selected date at hour item.type and minute 0
            // from the app's alarm settings, then stored in item.folder so later clicks reuse it.
            if (item.folder == null) {
                Calendar calendar = adapter.activity.dayController.getSelectedDate();
                calendar.set(Calendar.HOUR_OF_DAY, item.type);
                calendar.set(Calendar.MINUTE, 0);
                item.folder = new Alarm(calendar, true, AppSettings.getInstance(adapter.activity).ringMode, AppSettings.getInstance(adapter.activity).volumeEnabled, AppSettings.getInstance(adapter.activity).weekly, AppSettings.getInstance(adapter.activity).strict);
            }
            // The last argument is true when matchesCalendar rejects the current time.
            new AlarmPanel(adapter.activity, panel, item.folder, !item.folder.matchesCalendar(Calendar.getInstance()));
        }
    }
}
