/*
 * Positive button handler for a save result dialog. It cancels the dialog, then opens the note in
 * FiiNote or switches BrowserActivity's notebook; other contexts get nothing more.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;

final class OpenNoteListener implements DialogInterface.OnClickListener
{
    /**
     * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        if (context instanceof FiiNote)
            ((FiiNote) context).openNote(title, true, notSingle);
        else if (context instanceof BrowserActivity)
            ((BrowserActivity) context).setNotebook(noteName);
    }

    /**
     * showSaveResult fills these, in order, with the saved note path, the attachFile flag and the
     * folder title.
     */
    final Context context;
    final String title;
    final boolean notSingle;
    final String noteName;

    OpenNoteListener(Context context, String title, boolean notSingle, String noteName)
    {
        this.context = context;
        this.title = title;
        this.notSingle = notSingle;
        this.noteName = noteName;
    }
}
