/*
 * Handles a tap on a colour cube in the menu scroll view by closing both menus and then acting on
 * the edit mode. In mode 4 it opens the colour popup if drawn items are selected, and otherwise
 * asks the user to select first. In other modes, tapping the cube that is already selected opens
 * the colour popup. Tapping a different cube moves the highlight and stores that cube's colour in
 * the brush prefs. It then copies the colour into a custom pen slot in mode 3, or recolours the
 * selected text range through the undo manager in mode 2.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.gartabex.freenote.R;

final class ColorPickClickListener implements View.OnClickListener {

    ColorPickClickListener(MenuScrollView scrollview) {
        scrollView = scrollview;
    }

    @Override
    public final void onClick(View view) {
        scrollView.editor.popupMenu.dismiss();
        scrollView.editor.topMenu.dismiss();
        if (scrollView.editor.editMode == 4) {
            if (!scrollView.editor.editor.drawHandler.hasSelection()) //选择元素检查
                scrollView.editor.setSelection(R.string.prompt_select_first, 1);
            else {
                scrollView.editor.colorPickerHelper.showColorPopup(view, false);
            }
        } else {
            if (scrollView.editor.editMode == 3)
                scrollView.syncSelectedTool(false);
            final ColorCubeView cubeView = (ColorCubeView) view;

            if (scrollView.selectedColorView != null) {
                // A second tap on the highlighted cube opens the colour popup instead of
                // reselecting it; the flag is true only in mode 2 with a text selection.
                if (scrollView.selectedColorView == cubeView &&
                        scrollView.selectedColorView.isSelected()) {
                    if (scrollView.editor.editMode == 2 && scrollView.editor.editor.hasSelection())
                        scrollView.editor.colorPickerHelper.showColorPopup(view, true);
                    else
                        scrollView.editor.colorPickerHelper.showColorPopup(view, false);
                    return;
                }
                // The previous cube loses its highlight so that only one cube shows as selected.
                scrollView.selectedColorView.setSelected(false);
            }

            scrollView.selectedColorView = cubeView;
            scrollView.selectedColorView.setSelected(true);
            // The cube's value goes to setColorIndex, and the text branch below resolves the same
            // value through getColor.
            scrollView.editor.brushPrefs.setColorIndex(cubeView.getColor());
            scrollView.syncSelectedTool(false);
            if (scrollView.editor.editMode == 3) {
                int penstyle = scrollView.editor.brushPrefs.getPenStyle();
                // Pen styles 82 to 85 map to custom colour slots 0 to 3, e.g. style 84 writes slot
                // 2.
                if (penstyle >= 82 && penstyle <= 85) {
                    BrushPrefs brushprefs = scrollView.editor.brushPrefs;
                    penstyle -= 82;
                    brushprefs.setCustomColor(penstyle, scrollView.editor.brushPrefs.getCurrentColor());
                }
            }
            if (scrollView.editor.editMode == 2) {
                FiiEditText editor = scrollView.editor.editor;
                int selectionStart = editor.getSelectionStart();
                int selectionEnd = editor.getSelectionEnd();
                int selectionEnd1 = selectionEnd;
                // A selection made backwards has start greater than end; swapping puts them in
                // order, e.g. start 10 and end 4 become the range 4 to 10.
                if (selectionStart > selectionEnd) {
                    selectionEnd1 = selectionStart;
                    selectionStart = selectionEnd;
                }
                // A negative start means there is no selection, and equal ends give an empty
                // range; in both cases the text is not touched.
                if (selectionStart < 0)
                    return;
                if (selectionStart == selectionEnd1)
                    return;
                SpanUtils.applyColor(scrollView.editor.undoManager,
                        (FiiSpannableStringBuilder) editor.getText(), selectionStart, selectionEnd1,
                        scrollView.editor.brushPrefs.getColor(cubeView.getColor()));
                scrollView.editor.editor.invalidate();
            }
        }
    }

    final MenuScrollView scrollView;
}
