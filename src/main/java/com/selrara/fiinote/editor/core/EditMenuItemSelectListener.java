/*
 * Handles picks in the list popup of actions on the editor's selected line. On dismissal it
 * decides whether the owning popup is shown again.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dlg.TextEditDialog;

/**
 * Items 0 to 3 mark the click as handled. Otherwise, including item 4's delete, dismissing
 * reshows the popup. Clicks always report true.
 */
final class EditMenuItemSelectListener implements ListPopupCallback {

    final ListModePopup owner;
    /**
     * Nothing resets this flag. Once an item sets it, no later dismissal through this listener
     * reshows the popup.
     */
    private boolean handled;

    EditMenuItemSelectListener(ListModePopup owner) {
        this.owner = owner;
        this.handled = false;
    }

    @Override
    public final void onDismissed() {
        if (!handled) {
            owner.show(false);
        }
    }

    @Override
    public final boolean onItemClicked(int index) {
        if (index == 0) {
            // The popup is reshown first, and then the text edit dialog opens on the selected
            // line's extracted text.
            owner.show(false);
            (new TextEditDialog(owner.note, false, LineSelectionController.extractLine(owner.note.editor.pageScroller.selectedLine, false), owner.note.editor.pageScroller.selectedLine, true)).show();
            handled = true;
        } else if (index == 1) {
            // Opens the colour picker seeded with the current foreground paint colour.
            owner.note.scrollView.showColorPicker(1, Paints.colorFg, 255);
            handled = true;
        } else if (index == 2) {
            owner.note.editor.pageScroller.moveSelectionToStart();
            owner.show(false);
            handled = true;
        } else if (index == 3) {
            owner.note.editor.pageScroller.moveSelectionToEnd();
            owner.show(false);
            handled = true;
        } else if (index == 4) {
            // The delete leaves handled false, so the following onDismissed call reshows the
            // popup.
            owner.note.editor.pageScroller.deleteSelection();
        }
        return true;
    }

}
