/*
 * Opens the paint settings menu layout in the FiiNote activity's scroll view, then constructs a
 * ToolbarSettingsPanel for the activity. The activity must be a FiiNote, and the new panel is not
 * stored here.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.leftmenu.ToolbarSettingsPanel;
import com.gartabex.freenote.R;

final class OpenPaintMenuClickListener implements View.OnClickListener {
    final ColorPickerPanel owner;
    final Activity activity;

    OpenPaintMenuClickListener(ColorPickerPanel itemColorPicker, Activity context) {
        super();
        this.owner = itemColorPicker;
        this.activity = context;
    }

    @Override
    public final void onClick(View view) {
        ((FiiNote)this.activity).scrollView.openMenu(R.layout.nest_menu_paint_layout, false, true, SettingsPanel2.settingsOpenerExtended, false);
        new ToolbarSettingsPanel(this.activity);
    }
}
