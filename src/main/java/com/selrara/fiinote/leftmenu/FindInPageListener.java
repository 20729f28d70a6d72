/*
 * Runs a search inside the open note: it closes the panel, builds the key from the panel's
 * controls and hands it to SearchPanel.openLink.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class FindInPageListener implements View.OnClickListener
{
    final SearchPanel panel;
    final Activity activity;

    FindInPageListener(SearchPanel panel, Activity activity){
        this.panel = panel;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        panel.userEdited = true;
        panel.dismissPanel();
        // SearchPanel attaches this listener only when the host is FiiNote, so the cast holds; a
        // null key makes openLink return at once.
        SearchPanel.openLink((FiiNote)activity, panel.buildResultKey());
    }
}
