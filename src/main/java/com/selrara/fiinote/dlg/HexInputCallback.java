/*
 * Takes the hex code typed into the HEX input dialog and inserts the matching character into the
 * symbol dialog's text at the cursor. Bad input only shows a toast.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartabex.freenote.R;

final class HexInputCallback implements InputCallback {
	final HexInputClickListener owner;

	HexInputCallback(HexInputClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onInit(View timeView) {
	}

	@Override
	public final void onSave(View timeView) {
		String key = ((EditText)timeView.findViewById(R.id.editValue)).getText().toString().trim();
		// More than four hex digits cannot fit one char, so such input is rejected. For example,
		// 'FFFF' is accepted and '10000' is not. Empty input fails in parseInt below.
		if(key.length()>4) {
			Toast.makeText(owner.symbolDialog.context, R.string.invalid_format, Toast.LENGTH_LONG).show(); 
		}
		else {
			int value = 0;
			try {
				value = Integer.parseInt(key, 16);
			}
			catch(Exception err) {
				Toast.makeText(owner.symbolDialog.context, R.string.invalid_format, Toast.LENGTH_LONG).show();
				return;
			}
			int position = owner.symbolDialog.editText.getSelectionEnd();
			// getSelectionEnd gives -1 when the field has no cursor, so the character is inserted
			// at the start instead.
			if(position==-1) position = 0;
			owner.symbolDialog.editText.getText().insert(position, String.valueOf((char)value));
		}
	}

	@Override
	public final void onCancel(View timeView) {
	}

	@Override
	public final void onReset(View timeView) {
	}
}
