/*
 * Runs when the pen settings popup closes and persists its choices. It resolves the pen to a brush
 * type, stores the pen style, size, colour and swatches 8 to 15, applies the brush config, and
 * refreshes the editor. For brushes 75 and 9 on an unregistered device, it runs the registration
 * check instead and saves nothing.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.PopupWindow;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.wxapi.EditorHost;

final class PenSettingsDismissSaver implements PopupWindow.OnDismissListener {
    final ColorPickerPopup picker;

    PenSettingsDismissSaver(ColorPickerPopup itemColorPicker) {
        super();
        this.picker = itemColorPicker;
    }

    @Override
    public final void onDismiss() {
        int brushType = ((EditorHost) this.picker.context).getColorPicker().resolveBrush(this.picker.selectedPenId);

        // A -1 result falls back to pen id 1 and brush type 1.
        if(brushType == -1) {
            this.picker.selectedPenId = 1;
            brushType = 1;
        }

        if((brushType == 75 || brushType == 9) && !AppSettings.isDeviceRegistered(this.picker.context)) {
            AttachmentHelper.checkAndPrompt(((Activity)this.picker.context), true);
                return;
        }

        // All preferences go into one editor and are committed together by applyPrefs before the
        // brush config is applied.
        SharedPreferences.Editor editor = ((EditorHost) this.picker.context).getColorPicker().prefs.edit();
        ((EditorHost) this.picker.context).getColorPicker().putPenStyle(editor, this.picker.selectedPenId);
        BrushPrefs.putPaintSize(editor, this.picker.selectedPenId, this.picker.size);
        int colorIndex = ((EditorHost) this.picker.context).getColorPicker().getColorIndex();
        // Colour indexes below 100 are raised to 100, and that index is stored, so the picked
        // colour always goes under a key of 100 or above.
        if (colorIndex < 100) {
            colorIndex = 100;
            BrushPrefs.putColorIndex(editor, 100);
        }
        BrushPrefs.putColor(editor, String.valueOf(colorIndex), this.picker.selectedColor);
        // Swatches 8 to 15 are stored under their tag strings, so the tags must be set for these
        // views.
        for(int i = 8; i <= 15; ++i) {
            BrushPrefs.putColor(editor, ((String)this.picker.colorViews[i].getTag()), this.picker.colorViews[i].getColor());
        }

        CommonUtils.applyPrefs(editor);
        ((Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(brushType)).applyConfig(this.picker.selectedPenId, this.picker.context, ((EditorHost) this.picker.context).getColorPicker());
        // Custom pens 82 to 85 also update custom colour slots 0 to 3.
        if(this.picker.selectedPenId >= 82 && this.picker.selectedPenId <= 85) {
            ((EditorHost) this.picker.context).getColorPicker().setCustomColor(this.picker.selectedPenId - 82, this.picker.selectedColor);
        }

        // Only a FiiNote host refreshes its toolbar and sets the cursor layer mode to 0, but every
        // host's editor is redrawn.
        if((this.picker.context instanceof FiiNote)) {
            ((FiiNote)this.picker.context).menuScroll.refreshToolbar(AppSettings.editorState != null && AppSettings.editorState.isEditing());
            ((EditorHost) this.picker.context).getEditor().cursorLayer.setMode(0);
        }

        ((EditorHost) this.picker.context).getEditor().invalidate();
    }
}
