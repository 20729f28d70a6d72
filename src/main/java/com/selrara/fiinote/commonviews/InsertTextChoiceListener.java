/*
 * Handles the three-item text choice list shown in the FiiNote editor, opening a matching path
 * dialog and then closing the list.
 */
package com.selrara.fiinote.commonviews;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.AttachmentHelper;

final class InsertTextChoiceListener
        implements DialogInterface.OnClickListener
{
    final InsertTextMenuRunnable parent;

    InsertTextChoiceListener(InsertTextMenuRunnable parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Index 0 uses request 11; index 1 uses 32 with true; index 2 uses 32 with false; any
        // other index opens nothing.
        if (which == 0)
            AttachmentHelper.showPathDialog(this.parent.menu.activity, 11, null, true, null, null);
        else if (which == 1)
            AttachmentHelper.showPathDialog(this.parent.menu.activity, 32, null, true, null, null);
        else if (which == 2)
            AttachmentHelper.showPathDialog(this.parent.menu.activity, 32, null, false, null, null);
        // Dismissal runs whichever branch was taken.
        dialog.dismiss();
    }
}
