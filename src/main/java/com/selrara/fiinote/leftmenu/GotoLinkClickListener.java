/*
 * Opens the note page named by the search panel's pageName and then refreshes the FiiNote view,
 * without closing the panel.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class GotoLinkClickListener implements View.OnClickListener
{
    final SearchPanel panel;
    final Activity activity;

    GotoLinkClickListener(SearchPanel panel, Activity activity){
        this.panel = panel;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // pageName is non-null here, because SearchPanel attaches this listener only in mode 3,
        // with a FiiNote host and a page name.
        AppSettings.openPageQuiet("##notes/"+panel.pageName);
        ((FiiNote)activity).refreshView(false, true);
    }
}
