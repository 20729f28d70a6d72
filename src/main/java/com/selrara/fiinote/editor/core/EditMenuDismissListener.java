package com.selrara.fiinote.editor.core;

import android.view.View;

final class EditMenuDismissListener implements View.OnClickListener {

    final ListModePopup owner;

    EditMenuDismissListener(ListModePopup owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Popup state is reset before dismissing.
        ListModePopup.resetPopup(owner);
        owner.dismiss();
    }
    
}
