package com.selrara.fiinote.search;

import android.app.Activity;

import com.selrara.fiinote.pagecache.SearchHelper;

/** Looks a text up in the notes, in the app's browser. */
public final class WebSearch {
	private WebSearch() {
	}

	/**
	 * The query carries a "n_" prefix that names the search kind. newTask marks a search started
	 * from the home screen.
	 */
	public static void open(Activity activity, String query, boolean newTask) {
		SearchHelper.showSearchResults(activity, query, newTask);
	}
}
