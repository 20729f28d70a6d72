/*
 * Button handler on UrlDialog that hides the keyboard and shows a cancelable list of three labels,
 * the second carrying a cut-off date. DeleteUrlsOptionListener acts on the choice, while
 * cancelling the list reopens UrlDialog through DeleteUrlsDismissListener.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.Calendar;

final class DeleteUrlsOptionsDialog implements DialogInterface.OnClickListener {
    final UrlDialog host;
    final TextView statusView;
    final FiiNote note;
    final String url;

    DeleteUrlsOptionsDialog(UrlDialog urlDialog, TextView textView, FiiNote fiiNote, String str) {
        this.host = urlDialog;
        this.statusView = textView;
        this.note = fiiNote;
        this.url = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CommonUtils.hideKeyboard(this.statusView);
        // Cut-off: Calendar.DATE (5) moves back 30 days, then HOUR (10), MINUTE (12) and SECOND
        // (13) are set to 0. Milliseconds keep their current value.
        Calendar instance = Calendar.getInstance();
        instance.add(5, -30);
        instance.set(10, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        // In the second label, %s is replaced with the cut-off formatted by
        // NotePreferences.dateFormat. The same Calendar goes to the listener, so the action uses
        // exactly the date that was shown.
        String[] items = new String[]{this.note.getString(R.string.del_all_urls), this.note.getString(R.string.del_urls_before).replace("%s", NotePreferences.dateFormat.format(instance.getTime())), this.note.getString(R.string.my_note_urls) + "..."};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.note, R.layout.select_dialog_item_material, items);
        CommonUtils.createDialogBuilder(this.note).setTitle(R.string.option).setAdapter(adapter, new DeleteUrlsOptionListener(this, instance)).setCancelable(true).setOnCancelListener(new DeleteUrlsDismissListener(this)).setNegativeButton(android.R.string.cancel, new DeleteUrlsCancelListener(this)).show();
    }
}
