/*
 * Cancel listener that ends the share flow: when the dialog is cancelled and its activity is a
 * ShareIn, that activity is finished.
 */
package com.selrara.fiinote.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.ShareIn;

final class ShareCancelListener implements DialogInterface.OnCancelListener
{
    /**
     * @see DialogInterface.OnCancelListener#onCancel(DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (activity instanceof ShareIn)
            activity.finish();
    }

    final Activity activity;

    ShareCancelListener(Activity activity)
    {
        this.activity = activity;
    }
}
