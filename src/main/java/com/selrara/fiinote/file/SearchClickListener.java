/*
 * Starts a new search for the fixed suffix, given at construction, whenever the search button is
 * clicked.
 */
package com.selrara.fiinote.file;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	final FileDialog dialog;
	final String searchText;
	SearchClickListener(FileDialog dialog ,String s) {
		this.dialog = dialog;
		this.searchText = s;
	}

	@Override
	public final void onClick(View v) {
		dialog.startSearch(searchText);

	}
}
