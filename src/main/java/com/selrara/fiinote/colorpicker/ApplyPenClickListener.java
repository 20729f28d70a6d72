/*
 * Handles the confirm button of a slot-choice dialog. When a slot was picked, it copies the owning
 * panel's current brush and colour into that custom slot, stores the brush's settings under the
 * slot's pen id, and updates the slot's pen button. The dialog is cancelled in every case except
 * the excluded brush ids, which return early and leave it open.
 */
package com.selrara.fiinote.colorpicker;

import android.content.SharedPreferences;
import android.view.View;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.theme.ThemeUtil;
import com.selrara.fiinote.util.CommonUtils;

final class ApplyPenClickListener implements View.OnClickListener {
    final ColorPickerPanel owner;

    ApplyPenClickListener(ColorPickerPanel itemColorPicker) {
        super();
        this.owner = itemColorPicker;
    }

    @Override
    public final void onClick(View view) {
        // A pendingBrush of -1 means no slot was chosen, so the code goes straight to cancelling
        // the dialog.
        if(this.owner.pendingBrush != -1) {
            // Brush ids 82 to 85, 75, 20 and 9 are never copied into a slot, and returning here
            // also skips the dialog cancel.
            if(this.owner.brushId >= 82 && (this.owner.brushId <= 85)) {
                return;
            }
            else if(this.owner.brushId == 75) {
                return;
            }
            else if(this.owner.brushId == 20) {
                return;
            }
            else if(this.owner.brushId == 9) {
                return;
            }

            this.owner.save(false);

            BrushPrefs brushPrefs = this.owner.brushPrefs;
            int slot = this.owner.pendingBrush;
            int brushId = this.owner.brushId;
            int color = this.owner.color;
            brushPrefs.setCustomBrush(slot, brushId);
            // With a brush id of -1, only the slot's brush id is stored and the colour and
            // settings writes are skipped.
            if(brushId != -1) {
                brushPrefs.setCustomColor(slot, color);
                Brush brush = (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(brushId);
                SharedPreferences.Editor editor = brushPrefs.prefs.edit();
                // Slot n uses the keys of pen n + 82, so slot 0 maps to pen 82 and slot 3 to pen
                // 85. All five values go through one editor and are committed together by
                // applyPrefs.
                BrushPrefs.putOpacity(editor, slot + 82, brush.getAlpha());
                BrushPrefs.putFill(editor, slot + 82, brush.isActive());
                BrushPrefs.putGridSize(editor, slot + 82, brush.getCachedKey());
                BrushPrefs.putPaintSize(editor, slot + 82, brush.getWidth());
                BrushPrefs.putLineStyle(editor, slot + 82, brush.getColor());
                CommonUtils.applyPrefs(editor);
            }

            ((PenView)this.owner.penViews[this.owner.penViews.length - 5 + this.owner.pendingBrush]).setImageResource(Brush.getIcon(this.owner.brushId, ThemeUtil.isLightTheme()));
            ((PenView)this.owner.penViews[this.owner.penViews.length - 5 + this.owner.pendingBrush]).setBrush(this.owner.pendingBrush, this.owner.color);
        }

        // Reached when no slot was chosen or after the slot was stored.
        this.owner.singleChoiceDialog.cancel();
    }
}
