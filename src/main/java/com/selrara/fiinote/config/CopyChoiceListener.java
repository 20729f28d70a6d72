/*
 * Handles the pick of a target section in a copy dialog. Picking a "$$$$" section opens a name
 * prompt, and the typed name is passed to a callback that builds the target key. Any other section
 * gets a confirm dialog showing its path, and a CopyConfirmListener handles the yes answer.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.NameInputDialog;
import com.gartabex.freenote.R;

final class CopyChoiceListener implements DialogInterface.OnClickListener {

    final String[] names;
    final boolean overwrite;
    final Context context;
    final String path;
    final String[] paths;

    CopyChoiceListener(String[] names, Context context, String path, String[] paths) {
        this.names = names;
        this.overwrite = true;
        this.context = context;
        this.path = path;
        this.paths = paths;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A "$$$$" section asks for a new name before copying.
        if ("$$$$".equals(NoteRegistry.stripSection(names[which]))) {
            // The base section becomes the prefix that the callback puts before the typed name.
            String prefix = NoteRegistry.baseSectionOf(names[which]);
            NameInputDialog dlg;
            if (overwrite) {
                dlg = new NameInputDialog(context, prefix, new CopyNameCallback(this), false, null);
            } else {
                dlg = new NameInputDialog(context, prefix, new CopyKeyCallback(this), true, null);
            }
            dlg.show();
            // The choice dialog is closed after the next dialog has been shown.
            dialog.dismiss();
        } else {
            // The confirm dialog keeps the chosen index, so the listener reads names[which] again
            // later.
            DialogUtils.showConfirmDialog(context, R.string.copy_to,
                    NoteRegistry.sectionPath(context, names[which]), R.string.yes,
                    new CopyConfirmListener(this, which));
            dialog.dismiss();
        }
    }
}
