package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class FileToggleListener implements View.OnClickListener {
    final LinkDialog dialog;
    final FiiNote note;

    FileToggleListener(LinkDialog dialog, FiiNote fiiNote) {
        this.dialog = dialog;
        this.note = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        boolean s = !this.dialog.fileButton.isSelected();
        this.dialog.fileButton.setSelected(s);
        this.dialog.textField.setText(LinkDialog.applyScheme(this.dialog.textField.getText().toString(), 3, !s));
        try {
            // restartInput makes the input method pick up text that was set from code; any failure
            // is ignored.
            this.note.inputMethodManager.restartInput(this.dialog.textField);
        } catch (Exception e) {
        }
        if (s) {
            this.dialog.mailtoButton.setSelected(false);
            this.dialog.telButton.setSelected(false);
            this.dialog.httpButton.setSelected(false);
        }
    }
}
