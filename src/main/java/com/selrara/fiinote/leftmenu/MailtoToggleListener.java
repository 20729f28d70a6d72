/*
 * Toggles the mailto: button of LinkDialog. Selecting it puts mailto: in place of whatever scheme
 * the address has, and deselecting it strips mailto: again. Only selecting clears the http, tel
 * and file buttons.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class MailtoToggleListener implements View.OnClickListener {
    final LinkDialog dialog;
    final FiiNote note;

    MailtoToggleListener(LinkDialog dialog, FiiNote fiiNote) {
        this.dialog = dialog;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        boolean s = !this.dialog.mailtoButton.isSelected();
        this.dialog.mailtoButton.setSelected(s);
        this.dialog.textField.setText(LinkDialog.applyScheme(this.dialog.textField.getText().toString(), 1, !s));
        try {
            // restartInput makes the input method reload the field after its text is replaced from
            // code; a thrown exception is ignored.
            this.note.inputMethodManager.restartInput(this.dialog.textField);
        } catch (Exception e) {
        }
        if (s) {
            this.dialog.httpButton.setSelected(false);
            this.dialog.telButton.setSelected(false);
            this.dialog.fileButton.setSelected(false);
        }
    }
}
