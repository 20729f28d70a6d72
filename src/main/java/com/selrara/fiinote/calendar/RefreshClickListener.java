/*
 * Reapplies the calendar page theme through the controller on every click; showSearchDialog hands
 * it to the template dialog.
 */
package com.selrara.fiinote.calendar;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

    final CalendarPageController controller;

    RefreshClickListener(CalendarPageController ctrl) {
        controller = ctrl;
    }

    @Override
    public final void onClick(View v) {
        controller.applyTheme();
    }
}
