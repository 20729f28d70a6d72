/*
 * Checkbox listener that saves the new checked state with AppSettings.setSearchCoupon. The box
 * already shows that state, so no view update follows.
 */
package com.selrara.fanli;

import android.widget.CompoundButton;

import com.selrara.fiinote.config.AppSettings;

final class SettingWCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FanliPanel panel;

    SettingWCheckListener(FanliPanel fanli) {
        this.panel = fanli;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setSearchCoupon(isChecked);
    }
}
