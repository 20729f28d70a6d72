/*
 * Hides the command bar and, while a document state exists, opens the nested skin menu layout in
 * the scroll view and then builds a PropertiesPanel for the host. The new panel is not kept here.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.PropertiesPanel;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.gartabex.freenote.R;

final class SkinMenuClickListener implements View.OnClickListener {
    final Editor editor;

    SkinMenuClickListener(Editor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        ((FiiNote) this.editor.host).commandBar.hide(0);
        // Without editor state, the click only hides the command bar.
        if(AppSettings.editorState != null) {
            ((FiiNote) this.editor.host).scrollView.open(R.layout.nest_menu_skin_layout, true, true, SettingsPanel2.settingsOpener, false);
            new PropertiesPanel((FiiNote) this.editor.host);
        }
    }
}
