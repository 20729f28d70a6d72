/*
 * Close callback for the grid-color picker. When the picker is open, it saves the picker's choice
 * and applies the picked color to the current note. It redraws the editor only if that value
 * changed. It then drops the picker and reopens the skin menu layout with a freshly built
 * PropertiesPanel.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class ColorPickCallback implements ViewFilter {
    final GridColorClickListener owner;

    ColorPickCallback(GridColorClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean filter(View target, boolean checked) {
        if (this.owner.panel.colorPicker != null) {
            this.owner.panel.colorPicker.save(false);
            FiiNote fiiNote = this.owner.editor;
            int pickedColor = this.owner.panel.colorPicker.getColor();
            // setSpacingValue reports whether the note changed, and only then are the cursor layer
            // mode and the editor view refreshed.
            if (AppSettings.currentNote.setSpacingValue(pickedColor)) {
                fiiNote.editor.cursorLayer.setMode(0);
                fiiNote.editor.invalidate();
                fiiNote.editor.invalidate();
            }
            this.owner.panel.colorPicker.refreshHueView();
            PropertiesPanel.clearColorPicker(this.owner.panel);
        }
        this.owner.editor.scrollView.showLayout(R.layout.nest_menu_skin_layout, false, true, SettingsPanel2.settingsOpener, false);
        new PropertiesPanel(this.owner.editor);
        return false;
    }
}
