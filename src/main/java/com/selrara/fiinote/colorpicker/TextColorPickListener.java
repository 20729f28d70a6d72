/*
 * Listener for the text-colour swatches. A pick records the swatch in the owner, sets extended
 * mode, recolours the opacity bar and redraws the label. On cancel in FiiNote, slot 16 opens the
 * full picker: for highlight, for the pen of the current selection (mode 4), or for text. Slot 15
 * in mode 3 without highlight starts a colour pick from the screen.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

import java.util.Iterator;

final class TextColorPickListener implements ColorSelectListener {
    final ColorPickerPopup owner;
    final ColorView[] colorViews;
    final CustomSeekbar seekbar;
    final TextView label;
    final PopupWindow window;
    final boolean highlight;

    TextColorPickListener(ColorPickerPopup owner, ColorView[] array, CustomSeekbar seekbar, TextView label, PopupWindow popupWindow, boolean highlight) {
        this.owner = owner;
        this.colorViews = array;
        this.seekbar = seekbar;
        this.label = label;
        this.window = popupWindow;
        this.highlight = highlight;
    }

    @Override
    public final void onColorSelected(ColorView v) {
        // Clears using the old extendedMode before it is forced back to true below.
        ColorPickerPopup.clearSelection(this.owner, this.owner.colorViews, this.colorViews);
        v.setSelected(true);
        this.owner.selectedIndex = Integer.valueOf((String) v.getTag());
        this.owner.selectedColor = v.getColor();
        // The opacity bar is filled with the chosen colour.
        this.seekbar.setFillColor(this.owner.selectedColor);
        this.owner.extendedMode = true;
        this.label.setText((CharSequence) this.owner.buildLabel(this.owner.alpha, this.owner.selectedIndex));
    }

    @Override
    public final void onCancel() {
        this.window.dismiss();
        if (this.owner.context instanceof FiiNote) {
            // Slot 16 always ends in the full picker, or in a message if no brush is found.
            if (this.owner.selectedIndex == 16) {
                if (this.highlight) {
                    ((FiiNote) this.owner.context).scrollView.showColorPicker(1, Paints.highlightColor, 255);
                } else if (((EditorHost) this.owner.context).getMode() == 4) {
                    // Walks the page's linked element list from its head.
                    Element element = (Element) AppSettings.currentNote.page.head;
                    int brushId = 0;
                    // use the brush of the first selected path, also inside selected groups
                    search:
                    while (true) {
                        if (element == null) {
                            break;
                        }
                        if (element.selected) {
                            if (element instanceof PathShape) {
                                brushId = ((PathShape) element).type;
                                break;
                            } else if (element instanceof GroupElement) {
                                // Only the group is checked for selection; its first PathShape
                                // child supplies the brush. A selected group with no PathShape
                                // child lets the outer walk continue.
                                Iterator<Element> it = ((GroupElement) element).children.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }
                                    Element next = it.next();
                                    if (next instanceof PathShape) {
                                        brushId = ((PathShape) next).type;
                                        break search;
                                    }
                                }
                            }
                        }
                        element = (Element) element.next;
                    }
                    // brushId 0 means no selected path was found, so an unsupported-brush message
                    // is shown instead of the picker.
                    if (brushId == 0) {
                        ((FiiNote) this.owner.context).showMessage(R.string.prompt_not_support_brush, 1);
                        return;
                    } else {
                        // The pen chooser opens on the brush of the selection.
                        ((EditorHost) this.owner.context).getColorPicker().selectBrush(this.owner.context, brushId);
                        ((FiiNote) this.owner.context).scrollView.showColorPicker(3, Paints.colorFg, 255);
                        return;
                    }
                } else {
                    ((FiiNote) this.owner.context).scrollView.showColorPicker(1, Paints.colorFg, 255);
                    return;
                }
            }
            // After slot 16, only slot 15 in mode 3 has an action.
            if (this.owner.selectedIndex != 15 || ((EditorHost) this.owner.context).getMode() != 3) {
                return;
            }
            // Without highlight, slot 15 starts a colour pick from the screen, matching the label
            // buildLabel gives it.
            if (!this.highlight) {
                ((FiiNote) this.owner.context).toolbar.menuGroup.startColorPick();
            }
        }
    }
}
