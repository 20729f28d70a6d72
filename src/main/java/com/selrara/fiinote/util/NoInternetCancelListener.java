/*
 * On dialog cancel, shows the no-internet status string as a long toast, using the context given
 * at construction.
 */
package com.selrara.fiinote.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.gartabex.freenote.R;

final class NoInternetCancelListener implements DialogInterface.OnCancelListener {
	NoInternetCancelListener(Context ctx) {
		context = ctx;
	}

	final Context context;

	@Override
	public final void onCancel(DialogInterface dialog) {
		Toast.makeText(context, R.string.status_no_internet, Toast.LENGTH_LONG).show();
	}

}
