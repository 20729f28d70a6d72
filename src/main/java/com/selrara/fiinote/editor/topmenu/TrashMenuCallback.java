/*
 * Carries out the six rows of the trash-section page menu built by TopMenuController.showPageMenu:
 * restore, delete forever, revision history, empty trash, all pages and preference. Indexes map
 * straight to rows from 0, with no empty first row. Nothing happens, and true is returned, when no
 * page is open.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.gartabex.freenote.R;

final class TrashMenuCallback implements ListPopupCallback {
    final TopMenuController owner;
    final View anchorView;

    TrashMenuCallback(TopMenuController controller, View r) {
        super();
        owner = controller;
        anchorView = r;
    }

    @Override
    public final void onDismissed() {
        // Clears the selected look the anchor keeps while the popup is open.
        anchorView.setSelected(false);
    }

    @Override
    public final boolean onItemClicked(int index) {
        boolean v = true;
        if (AppSettings.editorState != null) {
            switch (index) {
                case 0:
                    owner.editor.restorePage();
                    break;
                case 1:
                    owner.editor.deleteForever();
                    break;
                case 2:
                    owner.editor.showRevisionHistory();
                    break;
                case 3:
                    owner.editor.emptyTrash();
                    break;
                // All pages lists the pages and is the only row that returns false.
                case 4:
                    if (owner.editor instanceof FiiNote) {
                        owner.editor.showPageList(true, false);
                    }
                    v = false;
                    break;
                // Index 5, the preference row, opens the settings panel after its nested layout is
                // opened.
                default:
                    if (owner.editor instanceof FiiNote) {
                        owner.editor.scrollView.open(R.layout.nest_menu_set_layout, true, true, null, false);
                        new SettingsPanel2(owner.editor, false);
                    }
                    break;
            }
        }
        return v;
    }

}
