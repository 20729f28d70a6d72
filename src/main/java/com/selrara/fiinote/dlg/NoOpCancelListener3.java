/*
 * Cancel button handler for the stylus dialog that does nothing; this handler writes no setting
 * from the edited controls.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class NoOpCancelListener3 implements DialogInterface.OnClickListener {
    final StylusSettingsDialog owner;

    NoOpCancelListener3(StylusSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
