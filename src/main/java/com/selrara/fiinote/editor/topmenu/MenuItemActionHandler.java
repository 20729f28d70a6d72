/*
 * List popup callback that maps item positions to editor actions. Positions 0 and 1 turn auto
 * indent on and off, 2 shows the clipboard helper, and 3 pastes. Position 4 copies, and any other
 * position calls copySelection(true) in mode 4. Both copy branches first require the device to be
 * registered. Every path returns true, so the click is always consumed.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNoteBase;

final class MenuItemActionHandler implements ListPopupCallback {

    MenuItemActionHandler(MenuScrollView scrollview) {
        this.scrollView = scrollview;
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final boolean onItemClicked(int i) {
        if (i == 0)
            scrollView.editor.setAutoIndent(true);
        else if (i == 1)
            scrollView.editor.setAutoIndent(false);
        else if (i == 2)
            scrollView.editor.clipboardHelper.show();
        else if (i == 3) {
            // Pasting needs a current note; mode 2 pastes text through the menu handler, and in
            // other modes outside 4 nothing happens.
            FiiNoteBase base = scrollView.editor;
            if (AppSettings.currentNote != null) {
                if (base.editMode == 2) {
                    base.editor.menuHandler.paste();
                } else if (base.editMode == 4) {
                    // In mode 4 the selected items are copied at the note's scale for the current
                    // font level and then pasted back at the current scroll position with scale
                    // 1.0.
                    float scale = AppSettings.currentNote.getScale(base.fontLevel);
                    ElementLayer content = base.editor.drawHandler.copySelectedItems(
                            AppSettings.currentNote.category, AppSettings.currentNote.noteName, scale,
                            base.editor.getScrollX(), base.editor.getScrollY());
                    base.editor.drawHandler.pasteItems(content, AppSettings.currentNote.category,
                            AppSettings.currentNote.noteName, base.editor.getScrollX(), base.editor.getScrollY(),
                            true, 1.0F);
                }
            }
        } else if (i == 4) {
            // On an unregistered device the user is prompted and nothing is copied, but the click
            // still counts as handled.
            if (!AppSettings.isDeviceRegistered(scrollView.editor)) {
                AttachmentHelper.checkAndPrompt(scrollView.editor, true);
                return true;
            }
            if (scrollView.editor.editMode == 2)
                scrollView.editor.editor.menuHandler.copy();
            else if (scrollView.editor.editMode == 4)
                scrollView.editor.editor.drawHandler.copySelection(false);
        } else {
            // This branch covers every position other than 0 to 4, negatives included; the same
            // registration check applies.
            if (!AppSettings.isDeviceRegistered(scrollView.editor)) {
                AttachmentHelper.checkAndPrompt(scrollView.editor, true);
                return true;
            }
            if (scrollView.editor.editMode == 4)
                scrollView.editor.editor.drawHandler.copySelection(true);
        }
        return true;
    }

    final MenuScrollView scrollView;
}
