/*
 * Handles OK in the list dialog. It turns the typed separators into newlines and stores both
 * checkbox choices as settings. It then asks the current document to reload its content as a list.
 * Only when reloadContent returns true is the note marked pending and saved, and
 * ListRefreshRunnable then reopens it. The dialog is dismissed in both cases.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

final class ConfirmListSaveListener implements DialogInterface.OnClickListener {

    final EditText text;
    final CheckedTextView defaultChecked;
    final CheckedTextView sortChecked;
    final FiiNote note;

    ConfirmListSaveListener(EditText editText, CheckedTextView cat, CheckedTextView checkedTextView, FiiNote note) {
        this.text = editText;
        this.defaultChecked = cat;
        this.sortChecked = checkedTextView;
        this.note = note;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CommonUtils.hideKeyboard(text);
        String newText = text.getText().toString().trim();
        // Empty or all-blank input is replaced by a single newline.
        int len = newText.length();
        if (len == 0) {
            newText = "\n";
        } else {
            // line-break markers become real separators
            newText = newText.replace('\uFFFC', '\n');
            if (newText.length() > 254)
                newText = newText.substring(0, 254);
            if (newText.charAt(0) != '\n' && newText.charAt(newText.length() - 1) != '\n')
                newText += '\n';
        }
        AppSettings.setListTodo(defaultChecked.isChecked());
        AppSettings.setListSortTodo(sortChecked.isChecked());

        // The checkbox states are passed again here, so the reload uses the same values that were
        // just stored.
        if (AppSettings.currentDoc.reloadContent(true, newText, defaultChecked.isChecked(), sortChecked.isChecked())) {
            note.setPending(true);
            CommonUtils.saveAndRun(note, new ListRefreshRunnable(this), false);
        }
        dialog.dismiss();
    }
}
