/*
 * Click handler that clears the date of the AlarmPanel it was built with, through
 * AlarmPanel.clearDate.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final AlarmPanel panel;

    ActionClickListener(AlarmPanel alarmPanel) {
        this.panel = alarmPanel;
    }

    @Override
    public final void onClick(View v) {
        AlarmPanel.clearDate(this.panel);
    }
}
