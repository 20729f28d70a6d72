/*
 * Cancels the dialog and opens a market URI: the details page for packageName, or a publisher
 * search when packageName is null.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketOpenListener implements DialogInterface.OnClickListener{
	final String packageName;
	final Context context;

	MarketOpenListener(final String packageName,final Context context) {
		this.packageName = packageName;
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface dlg, final int which) {
		dlg.cancel();
		final Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(this.packageName==null ? "market://search?q=pub:samplestudio" : "market://details?id=" + packageName));
		// If no app handles the URI, the exception is swallowed and nothing opens.
		try {
			context.startActivity(it);
		} catch (Exception e) {
		}
	}			
}
