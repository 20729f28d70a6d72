/*
 * Toggles the tel: button of LinkDialog. Selecting it replaces any scheme in the address with
 * tel:, and deselecting it strips tel: again. Only selecting clears the mailto, http and file
 * buttons.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class TelToggleListener implements View.OnClickListener {
    final LinkDialog dialog;
    final FiiNote note;

    TelToggleListener(LinkDialog dialog, FiiNote fiiNote) {
        this.dialog = dialog;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        boolean s = !this.dialog.telButton.isSelected();
        this.dialog.telButton.setSelected(s);
        this.dialog.textField.setText(LinkDialog.applyScheme(this.dialog.textField.getText().toString(), 2, !s));
        try {
            // restartInput makes the input method notice the programmatically replaced text;
            // failures are swallowed.
            this.note.inputMethodManager.restartInput(this.dialog.textField);
        } catch (Exception e) {
        }
        if (s) {
            this.dialog.mailtoButton.setSelected(false);
            this.dialog.httpButton.setSelected(false);
            this.dialog.fileButton.setSelected(false);
        }
    }
}
