/*
 * Flips the alarm panel's light view on click, then copies the new selected state into the current
 * alarm's light flag.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener
{
    final AlarmPanel panel;

    ToggleClickListener(AlarmPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {

        panel.lightView.setSelected(!panel.lightView.isSelected());
        // The flag is read back from the view after the flip, so the view and the alarm stay
        // equal.
        panel.currentAlarm.light = panel.lightView.isSelected();
    }
}
