/*
 * OK button of NameInputDialog. It resolves the final name, passes it with the currently selected
 * section to the NameCallback, then dismisses.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.util.CommonUtils;

final class NameConfirmListener implements DialogInterface.OnClickListener {

final NameInputDialog owner;
final EditText input;
final boolean isNewFolder;
final Context context;
final String initialName;
final NameCallback callback;

NameConfirmListener(NameInputDialog owner, EditText input,
		boolean isNewFolder, Context context, String initialName,
		NameCallback callback) {
	this.owner = owner;
	this.input = input;
	this.isNewFolder = isNewFolder;
	this.context = context;
	this.initialName = initialName;
	this.callback = callback;
}

public final void onClick(DialogInterface dialog, int whichButton) {
	CommonUtils.hideKeyboard(input);
	
	String name = input.getText().toString().trim();	
	// A blank name takes the same default the hint shows, so leaving the field empty accepts the
	// hint.
	if(name.length() == 0) {
		if(isNewFolder) 
			name = NoteRegistry.storeOf(owner.selectedFolder).defaultName(context);
		else {
			// With no initial name and nothing typed, the dialog closes without calling the
			// callback.
			if(initialName == null) {
				dialog.cancel();
				return;
			}

			name = NoteRegistry.storeOf(owner.selectedFolder).defaultName(
					context, CommonUtils.sanitizeName(initialName));
		}
	}			
	
	// A typed name is passed trimmed but not sanitized. selectedFolder is read at this moment, so
	// a section picked in the popup applies.
	callback.onNameConfirmed(owner.selectedFolder, name);					
	dialog.dismiss();
}
}
