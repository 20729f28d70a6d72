package com.selrara.fiinote.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.util.CommonUtils;

/** Looks a text up on the web, in the device's browser. */
public final class WebSearch {
	private WebSearch() {
	}

	/**
	 * The query may carry a "n_" prefix that names the search kind; it is dropped. newTask starts
	 * the browser apart from the app's task.
	 */
	public static void open(Activity activity, String query, boolean newTask) {
		String text = query.length() > 2 && query.charAt(1) == '_' ? query.substring(2) : query;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + CommonUtils.urlEncode(text)));
		if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (RuntimeException e) {
			CommonUtils.showToast(activity, com.gartabex.freenote.R.string.status_no_internet);
		}
	}
}
