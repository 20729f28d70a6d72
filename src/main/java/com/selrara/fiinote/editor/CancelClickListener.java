/*
 * Dialog button handler that only cancels its dialog, so any cancel listener set on the dialog
 * still runs.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
