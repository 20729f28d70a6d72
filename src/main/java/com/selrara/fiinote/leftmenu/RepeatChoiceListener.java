/*
 * Dialog callback that turns the checked repeat choices into the current alarm's repeat and date
 * fields. It then relabels the repeat button, updates the date text and closes the dialog. When
 * repeatDays comes out zero, index 7 means monthly and index 8 means yearly. A value of -1 marks
 * year, month or dayOfMonth as unset.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.Calendar;

final class RepeatChoiceListener implements android.content.DialogInterface.OnClickListener {
    final ReminderClickListener listener;
    /**
     * There is one flag per dialog choice; indices 7 and 8 are read as monthly and yearly.
     */
    final boolean[] checked;

    RepeatChoiceListener(ReminderClickListener reminderClickListener, boolean[] checkedItems) {
        listener = reminderClickListener;
        checked = checkedItems;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The whole checked array is reduced to a mask by toBitmask.
        listener.menu.currentAlarm.repeatDays = CommonUtils.toBitmask(checked);
        // A nonzero mask drives the repeat on its own, so all three date fields are cleared to -1.
        if (listener.menu.currentAlarm.repeatDays != 0) {
            listener.menu.currentAlarm.year = listener.menu.currentAlarm.dayOfMonth = listener.menu.currentAlarm.month = -1;
            listener.menu.repeatButton.setText(R.string.alarm_repeat);
        } else {
            Calendar calendar = Calendar.getInstance();
            // If both 7 and 8 are checked, monthly wins.
            if (checked[7] || checked[8]) {
                listener.menu.currentAlarm.year = -1;
                // Monthly keeps only a day of month, defaulting to today's when none is set.
                if (checked[7]) {
                    listener.menu.currentAlarm.month = -1;
                    if (listener.menu.currentAlarm.dayOfMonth == -1) {
                        listener.menu.currentAlarm.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                    listener.menu.repeatButton.setText(R.string.monthly);
                } else {
                    listener.menu.repeatButton.setText(R.string.yearly);
                    // Moving to day 1 first keeps the month change below from rolling over. For
                    // example, today being the 31st with month set to April would otherwise land
                    // in May.
                    if (listener.menu.currentAlarm.dayOfMonth != -1 || listener.menu.currentAlarm.month != -1) {
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                    }
                    // An unset month takes the current month; a set month is applied to the
                    // calendar so the day can be checked against it.
                    if (listener.menu.currentAlarm.month == -1) {
                        listener.menu.currentAlarm.month = calendar.get(Calendar.MONTH);
                    } else {
                        calendar.set(Calendar.MONTH, listener.menu.currentAlarm.month);
                    }
                    if (listener.menu.currentAlarm.dayOfMonth == -1) {
                        listener.menu.currentAlarm.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        calendar.set(Calendar.DAY_OF_MONTH, listener.menu.currentAlarm.dayOfMonth);
                        // If the day does not exist in that month, the lenient calendar rolls over
                        // and reads back a different day. Setting day 1 and subtracting one then
                        // gives the month's last day. For example, day 30 in February of a common
                        // year reads back 2 in March, and is clamped to 28.
                        if (listener.menu.currentAlarm.dayOfMonth != calendar.get(Calendar.DAY_OF_MONTH)) {
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            calendar.add(Calendar.DAY_OF_MONTH, -1);
                            listener.menu.currentAlarm.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                }
            } else {
                // With no repeat, the date is a one-off.
                listener.menu.repeatButton.setText(R.string.alarm_repeat);
                // A day without a full year and month is completed with the current year and the
                // current or stored month. It is then clamped to that month's length, as in the
                // yearly case.
                if (listener.menu.currentAlarm.dayOfMonth != -1 && (listener.menu.currentAlarm.year == -1 || listener.menu.currentAlarm.month == -1)) {
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    listener.menu.currentAlarm.year = calendar.get(Calendar.YEAR);
                    if (listener.menu.currentAlarm.month == -1) {
                        listener.menu.currentAlarm.month = calendar.get(Calendar.MONTH);
                    } else {
                        calendar.set(Calendar.MONTH, listener.menu.currentAlarm.month);
                    }
                    calendar.set(Calendar.DAY_OF_MONTH, listener.menu.currentAlarm.dayOfMonth);
                    if (listener.menu.currentAlarm.dayOfMonth != calendar.get(Calendar.DAY_OF_MONTH)) {
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        listener.menu.currentAlarm.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                }
            }
        }
        // The label is read only after all fields are settled, so it shows the final values.
        listener.menu.dateText.setText(listener.menu.currentAlarm.dateLabel());
        // The dialog is dismissed on every path, including when nothing changed.
        dialogInterface.dismiss();
    }
}
