/*
 * Empty button handler for the confirmation dialog's cancel button.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

final class IgnoreListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
