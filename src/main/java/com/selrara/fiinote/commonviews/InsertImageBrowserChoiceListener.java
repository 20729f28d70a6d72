/*
 * Handles the two-item image choice list shown in BrowserActivity, opening a path dialog with
 * request 33 and then closing the list.
 */
package com.selrara.fiinote.commonviews;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.AttachmentHelper;

final class InsertImageBrowserChoiceListener
        implements DialogInterface.OnClickListener
{
    final InsertImageMenuRunnable parent;

    InsertImageBrowserChoiceListener(InsertImageMenuRunnable parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Index 0 passes true and index 1 false as the only difference; any other index just
        // dismisses.
        if (which == 0)
            AttachmentHelper.showPathDialog(this.parent.menu.activity, 33, null, true, null, null);
        else if (which == 1)
            AttachmentHelper.showPathDialog(this.parent.menu.activity, 33, null, false, null, null);
        dialog.dismiss();
    }
}
