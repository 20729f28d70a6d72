/*
 * Clears the selection and hides the top menu, then passes the note and a SourceRunnable built on
 * this listener to CommonUtils.saveAndRun.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

final class ShareClickListener implements View.OnClickListener {
        final FiiNote note;
        ShareClickListener(FiiNote note) {
            this.note = note;
        }
        @Override
        public final void onClick(View v) {
            note.selectionHelper.clearSelection();
            note.topMenu.hideMenu();
            CommonUtils.saveAndRun(note, new SourceRunnable(this), true);
        }
    }
