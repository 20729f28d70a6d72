/*
 * Dialog button handler that dismisses the dialog and then opens the system Wi-Fi settings screen
 * through Settings.ACTION_WIFI_SETTINGS.
 */
package com.selrara.fiinote.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsClickListener implements android.content.DialogInterface.OnClickListener {
	WifiSettingsClickListener(Context ctx) {
		this.context = ctx;
	}

	final Context context;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
	}

}
