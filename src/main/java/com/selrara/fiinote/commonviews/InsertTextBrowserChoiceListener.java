/*
 * Handles the two-item text choice list shown in BrowserActivity, opening a path dialog with
 * request 32 and then closing the list.
 */
package com.selrara.fiinote.commonviews;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.AttachmentHelper;

final class InsertTextBrowserChoiceListener
        implements DialogInterface.OnClickListener
{
    final InsertTextMenuRunnable parent;

    InsertTextBrowserChoiceListener(InsertTextMenuRunnable parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Index 0 passes true and index 1 false; any other index only dismisses.
        if (which == 0)
            AttachmentHelper.showPathDialog(this.parent.menu.activity, 32, null, true, null, null);
        else if (which == 1)
            AttachmentHelper.showPathDialog(this.parent.menu.activity, 32, null, false, null, null);
        dialog.dismiss();
    }
}
