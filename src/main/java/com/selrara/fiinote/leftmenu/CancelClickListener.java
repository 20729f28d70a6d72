/*
 * Closes the search panel without running any action, after marking it user-edited so that a later
 * call to its SearchCallback does nothing.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
    final SearchPanel panel;

    CancelClickListener(SearchPanel panel){
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        panel.userEdited = true;
        panel.dismissPanel();
    }
}
