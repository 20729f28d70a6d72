/*
 * Cancels the clicked dialog, which, unlike dismissing it, also runs any cancel listener set on
 * it, such as ShareCancelListener.
 */
package com.selrara.fiinote.dialogs;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
    /**
     * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }

}
