package com.selrara.fiinote.editor.core;

import android.view.View;

final class EditMenuDismissListener implements View.OnClickListener {

    final ListModePopup owner;

    EditMenuDismissListener(ListModePopup owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The more menu opens before the popup is dismissed; closing it shows the popup again.
        ListModePopup.showMoreMenu(owner);
        owner.dismiss();
    }
    
}
