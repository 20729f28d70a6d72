/*
 * Opens the system's details screen for this app's own package when any dialog button is clicked,
 * ignoring which one it was.
 */
package com.selrara.fiinote.shortcut;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's system settings, where the shortcut permission is granted.
 */
final class ShortcutSettingsListener implements DialogInterface.OnClickListener {
	final Context context;

	ShortcutSettingsListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// If no activity can handle the intent, starting it throws; the catch makes the click end
		// with no effect.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
