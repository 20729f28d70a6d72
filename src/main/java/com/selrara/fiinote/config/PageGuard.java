package com.selrara.fiinote.config;

import android.content.Context;
import android.widget.Toast;

import com.gartabex.freenote.R;

/** Keeps the page from changing while the open note cannot be saved. */
public final class PageGuard {
	private PageGuard() {
	}

	/** True while saving is locked; with notify, it says so. */
	public static boolean isBlocked(Context context, boolean notify) {
		if (!AppSettings.saveLocked) return false;
		if (notify && context != null) Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_SHORT).show();
		return true;
	}
}
