/*
 * OK button of NotifyBarDialog. It does nothing, as each toggle applies its change at once.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class NoOpOkListener implements DialogInterface.OnClickListener {
	
final NotifyBarDialog owner;

NoOpOkListener(NotifyBarDialog owner) 
{
	this.owner = owner;
}

public final void onClick(DialogInterface dialog, int whichButton) {
}
}
