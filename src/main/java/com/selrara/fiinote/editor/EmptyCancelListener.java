/*
 * Cancel listener that does nothing, for dialogs that need a listener but no cancel action.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class EmptyCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public final void onCancel(DialogInterface dialog)
        {
        }
    }
