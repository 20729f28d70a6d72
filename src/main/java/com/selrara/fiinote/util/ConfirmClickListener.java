/*
 * Handles a choice dialog. Item 0 stores Wi-Fi-only sync as true and shows the Wi-Fi prompt. Any
 * other item stores false and runs the optional runnable. The dialog is dismissed in both cases.
 */
package com.selrara.fiinote.util;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

	ConfirmClickListener(Context ctx, Runnable r) {
		context = ctx;
		runnable = r;
	}

	final Context context;
	final Runnable runnable;

	@Override
	public final void onClick(DialogInterface dialog, int position) {
		boolean o = position == 0;
		AppSettings.setOnlyWifiSync(o);
		if (o)
			CommonUtils.showWifiPrompt(context);
		else if (runnable != null)
			runnable.run();
		dialog.dismiss();
	}
}
