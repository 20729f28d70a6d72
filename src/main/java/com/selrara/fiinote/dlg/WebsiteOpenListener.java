/*
 * Cancels the dialog and opens a page on the notes site in a browser, with the current time
 * appended as the query string.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class WebsiteOpenListener implements DialogInterface.OnClickListener{
	final String url;
	final Context context;
	
	WebsiteOpenListener(final String url,final Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface dlg, final int which) {
		dlg.cancel();
		// The millisecond timestamp makes every requested URL distinct.
		final Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.notes-site.example/"+url+"?"+System.currentTimeMillis()));
		// If no app can open the page, the exception is swallowed and nothing happens.
		try {
			context.startActivity(it);
		} catch (Exception e) {
		}
	}			
}
