/*
 * Dialog button listener that keeps a CacheDialog reference but takes no action on click.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    final CacheDialog owner;

    NoOpClickListener2(CacheDialog o) {
        owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
