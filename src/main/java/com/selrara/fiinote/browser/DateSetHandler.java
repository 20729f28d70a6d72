/*
 * Receives the date picked in a date picker and passes it, with the notebook manager and page keys
 * given at construction, to NoteRegistry.updateNotesPage. The browser list is refreshed only when
 * that call returns true.
 */
package com.selrara.fiinote.browser;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;

/** Applies a picked date to the given pages and refreshes the list. */
final class DateSetHandler implements DatePickerDialog.OnDateSetListener {
    final BrowserActivity activity;
    final NotebookManager target;
    final String[] keys;

    DateSetHandler(BrowserActivity activity, NotebookManager bookConfig, String[] keys) {
        this.activity = activity;
        this.target = bookConfig;
        this.keys = keys;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The month is forwarded as the picker reports it, which DatePicker gives as 0 to 11.
        if (NoteRegistry.updateNotesPage(this.activity, this.target, this.keys, year, month, day)) {
            this.activity.refreshList(true, true);
        }
    }
}
