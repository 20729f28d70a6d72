/*
 * Toggles full-screen mode from the settings panel. It flips the selected state of the panel's
 * full-screen icon, saves that state to AppSettings and applies it to the window.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class FullScreenClickListener implements View.OnClickListener {
  final SettingsPanel3 panel;
  final Activity activity;

  FullScreenClickListener(SettingsPanel3 panel1, Activity activity1) {
    this.panel = panel1;
    this.activity = activity1;
  }

  public final void onClick(View view) {
    // Both branches flip the icon and save the new state, and they differ only in the direction of
    // the window change. The editor activity switches through its own setFullScreen. Other
    // activities set window flag 1024 under mask 1024, or clear it by passing 0 under the same
    // mask.
    if (!this.panel.fullScreenView.isSelected()) {
      panel.fullScreenView.setSelected(!panel.fullScreenView.isSelected());
      AppSettings.setFullScreen(panel.fullScreenView.isSelected());
      if ((activity instanceof FiiNote))
        ((FiiNote)activity).setFullScreen(true);
      else
        activity.getWindow().setFlags(1024, 1024);
    }
    else {
      // Because this branch runs only when the icon is selected, the negation always yields false
      // here.
      panel.fullScreenView.setSelected(panel.fullScreenView.isSelected()?false:true);
      AppSettings.setFullScreen(panel.fullScreenView.isSelected());
      if ((activity instanceof FiiNote))
        ((FiiNote)activity).setFullScreen(false);
      else
        activity.getWindow().setFlags(0, 1024);
    }
  }
}
