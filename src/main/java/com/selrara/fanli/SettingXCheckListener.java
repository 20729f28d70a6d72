/*
 * Checkbox listener that saves the new checked state with AppSettings.setPingou. The box already
 * shows that state, so no view update follows.
 */
package com.selrara.fanli;

import android.widget.CompoundButton;

import com.selrara.fiinote.config.AppSettings;

final class SettingXCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FanliPanel panel;

    SettingXCheckListener(FanliPanel fanli) {
        this.panel = fanli;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setPingou(isChecked);
    }
}
