/*
 * Flips the stored checked text view on each click, whichever view the listener is attached to, so
 * a second click restores the first state.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.widget.CheckedTextView;

final class CheckToggleListener implements View.OnClickListener {
    final CacheDialog dialog;
    final CheckedTextView checkView;

    CheckToggleListener(CacheDialog d, CheckedTextView c) {
        dialog = d;
        checkView = c;
    }

    @Override
    public final void onClick(View v) {
        checkView.setChecked(!checkView.isChecked());
    }
}
