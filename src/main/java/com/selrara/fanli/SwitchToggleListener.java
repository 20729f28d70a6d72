/*
 * Click handler that flips the tklEnabled setting, then shows the stored value on the switch and
 * hides or shows the content view to match.
 */
package com.selrara.fanli;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.selrara.fiinote.config.AppSettings;

final class SwitchToggleListener implements View.OnClickListener {
    final FanliPanel panel;
    final Switch switchView;
    final View contentView;

    SwitchToggleListener(FanliPanel fanli, Switch sw, View content) {
        this.panel = fanli;
        this.switchView = sw;
        this.contentView = content;
    }

    @Override
    public final void onClick(View v) {
        AppSettings.setTklEnabled(!AppSettings.getInstance((Context) null).tklEnabled);
        // The setting is read again after saving, so the switch and the view follow the stored
        // value, not the switch's own toggle.
        this.switchView.setChecked(AppSettings.getInstance((Context) null).tklEnabled);
        this.contentView.setVisibility(!AppSettings.getInstance((Context) null).tklEnabled ? View.GONE : View.VISIBLE);
    }
}
