package com.gartabex.freenote.util;

import android.content.Context;
import android.content.SharedPreferences;

/** A tip is shown once; after that the same tip stays quiet. */
public class Tips {
	public static void showTip(Context context, int title, int message) {
		SharedPreferences sp = context.getSharedPreferences("tips", Context.MODE_PRIVATE);
		String key = "tip" + message;
		if (sp.getBoolean(key, false)) return;
		sp.edit().putBoolean(key, true).commit();
		BitmapLoader.showInfo(context, title, message);
	}
}
