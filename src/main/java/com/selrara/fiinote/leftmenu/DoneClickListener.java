/*
 * Flips the search panel's done toggle when its button or label is clicked; setDoneMode then
 * enables or disables the other controls to match.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class DoneClickListener implements View.OnClickListener
{
    final SearchPanel panel;

    DoneClickListener(SearchPanel panel){
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        boolean set = !panel.doneButton.isSelected();
        panel.setDoneMode(set);
    }
}
