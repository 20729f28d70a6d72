/*
 * Cancel listener set on the preview dialog; onCancel does nothing, so cancelling only closes the
 * dialog and saves no option.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class EmptyCancelListener implements DialogInterface.OnCancelListener{
	final PreviewDialog owner;
	final ExportHost exporter;
	
	EmptyCancelListener(PreviewDialog owner, ExportHost exporter){
		this.owner = owner;
		this.exporter = exporter;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) { }
}
