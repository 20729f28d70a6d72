/*
 * Dialog button handler that just cancels the dialog whose button was pressed, whichever button it
 * was.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
    final ReminderClickListener menu;

    CancelClickListener2(ReminderClickListener menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
