/*
 * Reloads locale-dependent shared data when the locale changes: directories, weekday names,
 * resources and the default terms array. It also reapplies the date format when preferences exist.
 */
package com.selrara.fiinote.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.PathUtils;
import com.gartabex.freenote.R;

public class LocaleChanged extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PathUtils.initDirs(context);
		AppSettings.initWeekdayNames();
		AppSettings.loadResources(context);
		AppSettings.defTerms = context.getResources().getStringArray(R.array.def_terms);
		NotePreferences prefs = NotePreferences.getInstance();
		// The instance may be null, and then the date format is not updated.
		if (prefs != null) {
			NotePreferences.applyDateFormat(context, prefs.localeIndex, prefs.use12Hour);
		}
	}
}
