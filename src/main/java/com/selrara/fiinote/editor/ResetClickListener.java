/*
 * Dialog button handler that turns on the menu bar's refreshing state only when the homepage
 * setting equals 5, then cancels the dialog in every case.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;

final class ResetClickListener implements DialogInterface.OnClickListener {
        final FiiNote note;
        ResetClickListener(FiiNote note) {
            this.note = note;
        }
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            if (AppSettings.getInstance((Context) null).homepage== 5)
            {
                note.menuBar.setRefreshing(true);
            }
            dialog.cancel();
        }
    };
