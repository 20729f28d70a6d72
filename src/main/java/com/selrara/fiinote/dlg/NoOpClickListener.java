/*
 * Empty button handler; clicking just closes the dialog, as AlertDialog buttons do by default.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
    }
}
