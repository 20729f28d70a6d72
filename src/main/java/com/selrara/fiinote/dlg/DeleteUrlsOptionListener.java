/*
 * Acts on the item chosen in the options list built by DeleteUrlsOptionsDialog, then dismisses
 * that list in every case.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.Base64Codec;

import java.net.URLEncoder;
import java.util.Calendar;

final class DeleteUrlsOptionListener implements DialogInterface.OnClickListener {
    final DeleteUrlsOptionsDialog owner;
    final Calendar calendar;

    DeleteUrlsOptionListener(DeleteUrlsOptionsDialog deleteUrlsOptionsDialog, Calendar calendar2) {
        this.owner = deleteUrlsOptionsDialog;
        this.calendar = calendar2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String str = null;
        // Items 0 and 1 run only when host.checkLinked accepts the URL. Item 0 passes 0L to
        // runNoteSync. Item 1 passes the cut-off in milliseconds, taken from the same Calendar
        // whose date appears in the item's label.
        if (i == 0) {
            if (owner.host.checkLinked(owner.url)) {
                owner.host.runNoteSync(0L);
            }
        } else if (i == 1) {
            if (owner.host.checkLinked(owner.url)) {
                owner.host.runNoteSync(calendar.getTimeInMillis());
            }
        } else {
            // Any other index opens the share page. When both the URL and the sync payload exist,
            // "url,payload" in UTF-8 is Base64-encoded, then URL-encoded, and sent as tk.
            String user = SyncState.getInstance().getPayload();
            if (owner.url != null && user != null) {
                try {
                    str = URLEncoder.encode(Base64Codec.encode((owner.url + "," + user).getBytes("UTF-8")), "UTF-8");
                } catch (Exception e) {
                }
            }
            // A null URL, a null payload or an encoding exception leaves str null, and the page
            // opens without tk.
            if (str == null) {
                owner.note.editState.openUrl(AppSettings.baseUrl + "/index.jsp#/share");
            } else {
                owner.note.editState.openUrl(AppSettings.baseUrl + "/index.jsp#/share?tk=" + str);
            }
        }
        dialogInterface.dismiss();
    }
}
