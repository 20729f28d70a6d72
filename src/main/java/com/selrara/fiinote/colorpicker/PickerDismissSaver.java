/*
 * On popup dismissal, applies the picked colour. In extended mode it stores the colour, saves the
 * pen opacity at cursor position 3, and reapplies the pen's brush config. With a text selection it
 * then colours or highlights the selected range. Otherwise, in FiiNote, it either moves the cursor
 * and refreshes the toolbar or sets the drawing selection colour. In FiiNote, some swatch indexes
 * return at once with no change.
 */
package com.selrara.fiinote.colorpicker;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.topmenu.ColorCubeView;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.wxapi.EditorHost;

final class PickerDismissSaver implements PopupWindow.OnDismissListener {
    final ColorPickerPopup picker;
    /**
     * Chooses between colouring the editor's selected text and the FiiNote cursor branch.
     */
    final boolean selectionMode;
    /**
     * Used only when it is a ColorCubeView, which then receives the colour through setColors(8,
     * color).
     */
    final View anchorView;

    PickerDismissSaver(ColorPickerPopup itemColorPicker, boolean selectionMode, View anchorView) {
        super();
        this.picker = itemColorPicker;
        this.selectionMode = selectionMode;
        this.anchorView = anchorView;
    }

    @Override
    public final void onDismiss() {

        // In FiiNote, index 16 always stops here. Index 15 also stops here when the cursor
        // position is 3 and selection mode is off. Nothing is saved or applied in these cases.
        if((this.picker.context instanceof FiiNote)&&(this.picker.selectedIndex==16
                ||this.picker.selectedIndex==15&&((EditorHost)this.picker.context).getCursorPosition()==3&&!this.selectionMode))
            return;

        if(this.picker.extendedMode) {
            SharedPreferences.Editor editor;
            editor = ((EditorHost) this.picker.context).getColorPicker().prefs.edit();
            int colorIdx = ((EditorHost) this.picker.context).getColorPicker().getColorIndex();
            // Indexes below 100 are lifted to 100 and stored, so the colour lands under a key of
            // 100 or more.
            if (colorIdx < 100) {
                colorIdx = 100;
                BrushPrefs.putColorIndex(editor, 100);
            }
            BrushPrefs.putColor(editor, String.valueOf(colorIdx), this.picker.selectedColor);
            // At cursor position 3, the current pen style is adopted and its opacity saved, unless
            // the pen resolves to the line tool.
            if (((EditorHost) this.picker.context).getCursorPosition() == 3) {
                this.picker.selectedPenId = ((EditorHost) this.picker.context).getColorPicker().getPenStyle();
                if (((EditorHost) this.picker.context).getColorPicker().resolveBrush(this.picker.selectedPenId) != DrawTool.LINE_TOOL.type)
                    BrushPrefs.putOpacity(editor, this.picker.selectedPenId, this.picker.alpha);
            }
            // Committed before the brush config is applied below.
            CommonUtils.applyPrefs(editor);
            if (((EditorHost) this.picker.context).getCursorPosition() == 3) {
                ((Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(((EditorHost) this.picker.context).getColorPicker().resolveBrush(this.picker.selectedPenId))).applyConfig(this.picker.selectedPenId, this.picker.context, ((EditorHost) this.picker.context).getColorPicker());
                if (this.picker.selectedPenId >= 82 && this.picker.selectedPenId <= 85)
                    ((EditorHost) this.picker.context).getColorPicker().setCustomColor(this.picker.selectedPenId - 82, this.picker.selectedColor);
            }
        }

        if(this.selectionMode) {
            FiiEditText editText = ((EditorHost) this.picker.context).getEditor();
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            int max = selectionEnd;
            int min = selectionStart;
            // Selection ends may be reversed, so min and max order them. For example, start 12 and
            // end 5 gives the range 5 to 12.
            if(selectionStart > selectionEnd) {
                max = selectionStart;
                min = selectionEnd;
            }

            // A negative start or an empty range skips colouring entirely.
            if(min >= 0 && min != max) {
                // A selectedIndex of -1 means no swatch was picked, so the stored colour index is
                // used instead.
                int colorIndex = this.picker.selectedIndex==-1?((EditorHost) this.picker.context).getColorPicker().getColorIndex():this.picker.selectedIndex;
                int color = 0;
                // Extended mode sets a text colour span; otherwise a highlight is applied.
                if(this.picker.extendedMode) {
                    color = ((EditorHost) this.picker.context).getColorPicker().getColor(colorIndex);
                    SpanUtils.applyColor(((EditorHost) this.picker.context).getSelectionManager(), (FiiSpannableStringBuilder) editText.getText(), min, max, color);
                    ((EditorHost) this.picker.context).getEditor().invalidate();
                }
                else if(colorIndex == 15) {
                    // Index 15 uses the stored highlight colour passed through withAlpha with 0,
                    // and does not save a new default.
                    color = CommonUtils.withAlpha(0, AppSettings.getInstance(this.picker.context).highlight);
                    ((EditorHost) this.picker.context).getEditor().menuHandler.applyHighlight((FiiSpannableStringBuilder) editText.getText(), min, max, color, false);
                }
                else {
                    // Indexes of 8 or less go through Paints.resolveColor, and others use the
                    // stored colour directly. The result becomes the new default highlight.
                    int resolved = colorIndex <= 8 ? Paints.resolveColor(((EditorHost) this.picker.context).getColorPicker().getColor(colorIndex)) : ((EditorHost) this.picker.context).getColorPicker().getColor(colorIndex);
                    color = resolved;
                    AppSettings.setHighlight(resolved);
                    ((EditorHost) this.picker.context).getEditor().menuHandler.applyHighlight((FiiSpannableStringBuilder) editText.getText(), min, max, color, false);
                }
                ((EditorHost) this.picker.context).getEditor().invalidate();
            }
        }
        else if(this.picker.context instanceof FiiNote) {
            // Cursor position 4 sets the drawing selection colour. Any other position switches the
            // draw handler off, first moving the cursor to 3 unless it is at 2.
            if(((EditorHost) this.picker.context).getCursorPosition() != 4) {
                if(((EditorHost) this.picker.context).getCursorPosition() != 2) {
                    ((EditorHost) this.picker.context).moveCursor(3, true);
                }

                ((FiiNote) this.picker.context).menuScroll.refreshToolbar(AppSettings.editorState != null && AppSettings.editorState.isEditing());
                ((EditorHost) this.picker.context).getEditor().drawHandler.setActive(false);
            }
            else {
                int colorIndex = this.picker.selectedIndex==-1?((EditorHost) this.picker.context).getColorPicker().getColorIndex():this.picker.selectedIndex;
                ((FiiNote) this.picker.context).dismissPopups();
                // Same rule as for highlights: an index of 8 or less is resolved through Paints,
                // and others are taken as stored.
                int color = colorIndex <= 8 ? Paints.resolveColor(((EditorHost) this.picker.context).getColorPicker().getColor(colorIndex)) : ((EditorHost) this.picker.context).getColorPicker().getColor(colorIndex);

                ((EditorHost) this.picker.context).getEditor().drawHandler.setSelectionColor(color);
                if (anchorView instanceof ColorCubeView)
                    ((ColorCubeView) anchorView).setColors(8, color);
            }

            ((EditorHost) this.picker.context).getEditor().invalidate();
        }
    }
}
