package com.gartabex.freenote.store;

import android.preference.Preference;

import yuku.ambilwarna.a;

/** Takes the picked colour and shows it in the preference's summary. */
final class KbColorListener implements a.OnAmbilWarnaListener {
	private final Preference preference;

	KbColorListener(Settings settings, Preference preference) {
		this.preference = preference;
	}

	@Override
	public void onOk(a dialog, int color) {
		Settings2.prefs.textColor = color;
		Settings2.save();
		preference.setSummary(Integer.toHexString(color));
	}

	@Override
	public void onCancel(a dialog) {
	}
}
