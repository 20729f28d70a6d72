/*
 * Positive button of the barcode dialog: it closes the dialog, then searches the open note for the
 * barcode text. Nothing is searched when no settings are loaded or the trimmed text is empty. An
 * encoded note whose sourcePath is null gets a password prompt instead of a search.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.pagecache.SearchHelper;

final class FindInPageListener implements DialogInterface.OnClickListener {
	final BarcodeDialog owner;
	final String query;

	FindInPageListener(BarcodeDialog aThis, String query) {
		owner = aThis;
		this.query = query;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancelled first, so the QR code state is released even when the search below is skipped.
		owner.dialog.cancel();

		String inputText;

		if (AppSettings.current == null) {
			return;
		}

		if (AppSettings.current.encoded && AppSettings.current.sourcePath == null) {
			new PasswordDialog2(owner.activity, null, null, false).show();
			return;
		}

		inputText = query.trim();

		if (inputText.length() != 0) {
			// A "0_" prefix is added to the lowercased text before it goes through parseFlagCode
			// and stripTypePrefix; for example " Hello " becomes "0_hello" first.
			inputText = "0_" + inputText.toLowerCase();
			int flag = SearchHelper.parseFlagCode(inputText);
			inputText = SearchHelper.stripTypePrefix(flag, inputText);

			SearchHelper.findText((FiiNote) owner.activity, 0, flag, inputText, 0,
					false);
		}
	}
}
