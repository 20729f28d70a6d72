/*
 * Handles the three-item image choice list shown in the FiiNote editor, opening a matching path
 * dialog and then closing the list.
 */
package com.selrara.fiinote.commonviews;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.AttachmentHelper;

final class InsertImageChoiceListener
        implements DialogInterface.OnClickListener
{
    final InsertImageMenuRunnable parent;

    InsertImageChoiceListener(InsertImageMenuRunnable parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Index 0 uses request 41; index 1 uses 33 with true; anything else, including 2, uses 33
        // with false.
        if (which == 0)
            AttachmentHelper.showPathDialog(this.parent.menu.activity, 41, null, true, null, null);
        else if (which == 1)
            AttachmentHelper.showPathDialog(this.parent.menu.activity, 33, null, true, null, null);
        else
            AttachmentHelper.showPathDialog(this.parent.menu.activity, 33, null, false, null, null);
        // The list closes after every choice, including ones that open nothing.
        dialog.dismiss();
    }
}
