/*
 * A dialog button listener that only hides the soft keyboard of the field it holds; RebateDialogs
 * attaches it to the share dialog's cancel button.
 */
package com.selrara.fanli;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.util.CommonUtils;

final class CancelInputClickListener implements DialogInterface.OnClickListener{
	final EditText input;
	CancelInputClickListener(EditText input){
		this.input=input;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(input);
	}
}
