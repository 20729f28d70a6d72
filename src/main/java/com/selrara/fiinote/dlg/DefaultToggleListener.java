/*
 * Flips the list dialog's default to-do checkbox on each click. The state is read only when OK is
 * pressed.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.widget.CheckedTextView;

final class DefaultToggleListener implements View.OnClickListener {

    final CheckedTextView view;

    DefaultToggleListener(CheckedTextView checkedTextView) {
        this.view = checkedTextView;
    }

    @Override
    public final void onClick(View arg0) {
        view.setChecked(!view.isChecked());
    }
}
