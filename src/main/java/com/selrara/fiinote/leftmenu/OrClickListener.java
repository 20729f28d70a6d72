/*
 * Flips the search panel's or toggle when its button or label is clicked; setOrMode then enables
 * or disables the other toggles.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class OrClickListener implements View.OnClickListener
{
    final SearchPanel panel;

    OrClickListener(SearchPanel panel){
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        boolean set = !panel.orButton.isSelected();
        panel.setOrMode(set);
    }
}
