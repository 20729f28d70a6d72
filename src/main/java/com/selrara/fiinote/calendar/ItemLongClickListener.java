/*
 * Long-click listener that consumes every long click, which also keeps the normal click from
 * firing after a long press.
 */
package com.selrara.fiinote.calendar;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {
    final CalendarListAdapter adapter;

    ItemLongClickListener(CalendarListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
