/*
 * Dialog button listener that does nothing on click and only holds a reference to its owning
 * colour picker panel.
 */
package com.selrara.fiinote.colorpicker;

import android.content.DialogInterface;

final class DialogNoopListener implements DialogInterface.OnClickListener {

	final ColorPickerPanel owner;
	DialogNoopListener(ColorPickerPanel owner){
		this.owner=owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
