/*
 * Cancel button of CompoundTagsDialog. It only hides the soft keyboard from the tag field, since
 * the AlertDialog button closes the dialog itself.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.util.CommonUtils;

final class TagsCancelListener implements DialogInterface.OnClickListener {

final CompoundTagsDialog owner;
final TextView input;

TagsCancelListener(CompoundTagsDialog owner, TextView view) {
	this.owner = owner;
	input = view;
}

public final void onClick(DialogInterface dialog, int whichButton) {
	CommonUtils.hideKeyboard(input);
}
}
