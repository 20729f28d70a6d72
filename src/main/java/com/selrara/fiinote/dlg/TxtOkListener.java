/*
 * OK handler of the charset dialog. With a callback, it saves and reports the chosen charset;
 * otherwise it decodes all the bytes with that charset and inserts the text into the current note,
 * selecting it when it is short. Both paths release the dialog's byte buffer.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;

final class TxtOkListener implements DialogInterface.OnClickListener{
    final TxtCharsetDialog dialog;
    final TextInputCallback callback;
    final Context context;
    TxtOkListener(TxtCharsetDialog dlg, TextInputCallback cb, Context ctx) {
        dialog = dlg;
        callback = cb;
        context = ctx;
    }
    public final void onClick(DialogInterface dlg, int id) {
        // The callback path skips insertion entirely.
        if(callback != null) {
            dialog.bytes = null;
            AppSettings.setCharset(dialog.charsetNames[dialog.selectedIndex]);
            callback.onCharsetChosen(dialog.charsetNames[dialog.selectedIndex]);
            dlg.dismiss();
            return;
        }

        // Without a callback, the context must be the editor activity.
        FiiNote note = (FiiNote) context;
        // With no note open nothing is inserted, but the bytes are still released below.
        if (AppSettings.currentNote != null) {
            note.prepareEditing();

            try {
                // The charset is saved before decoding, so it becomes the next default even if
                // insertion fails.
                AppSettings.setCharset(dialog.charsetNames[dialog.selectedIndex]);

                String t = new String(dialog.bytes, 0, dialog.bytes.length, dialog.charsetNames[dialog.selectedIndex])
                        .replace("\r\n", "\n").replace("\r", "\n");

                int selected = note.noteView.menuHandler.insertText(t, true, false);
                // The result is treated as the end of the inserted text: with selected 120 and 20
                // characters, 100 to 120 is selected, and the end is clamped to the buffer length.
                // A result of -1, or text of 500 characters or more, is left unselected.
                if(selected != -1 && t.length() < 500) {
                    FiiEditText editText = note.getEditText();
                    if(editText != null) {
                        FiiSpannableStringBuilder  ssb = (FiiSpannableStringBuilder) editText.getText();
                        Selection.setSelection(ssb, selected - t.length(), Math.min(selected, ssb.length()));
                    }
                }

            } catch (Exception e) {
            }
        }

        dialog.bytes = null;
    }
}
