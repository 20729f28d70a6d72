/*
 * Flips the immersive check mark on each click. Nothing is saved here; the same view is also
 * handed to the stylus dialog's OK listener.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.widget.CheckedTextView;

final class ImmersiveToggleClickListener implements View.OnClickListener {
    final StylusSettingsDialog owner;
    final CheckedTextView checkView;

    ImmersiveToggleClickListener(StylusSettingsDialog owner, CheckedTextView checkView) {
        this.owner = owner;
        this.checkView = checkView;
    }

    @Override
    public final void onClick(View v) {
        checkView.setChecked(!checkView.isChecked());
    }
}
