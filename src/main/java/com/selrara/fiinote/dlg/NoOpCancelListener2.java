/*
 * Cancel button of NotifyBarDialog. It does nothing itself, because each toggle already applied
 * its change when tapped.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class NoOpCancelListener2 implements DialogInterface.OnClickListener {
	
final NotifyBarDialog owner;

NoOpCancelListener2(NotifyBarDialog owner) 
{
	this.owner = owner;
}

public final void onClick(DialogInterface dialog, int whichButton) {
}
}
