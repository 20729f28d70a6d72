/*
 * Click handler for the grid color button. It opens the panel's color picker at full alpha, seeded
 * with the note's spacing value or Paints.colorMid when that is absent, and ColorPickCallback
 * applies the result on close.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;

final class GridColorClickListener implements View.OnClickListener {
    final PropertiesPanel panel;
    final FiiNote editor;

    GridColorClickListener(PropertiesPanel propertiesPanel, FiiNote editor) {
        this.panel = propertiesPanel;
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        this.panel.showColorPicker(11, AppSettings.currentNote.getSpacingOr(Paints.colorMid), 255, new ColorPickCallback(this));
    }
}
