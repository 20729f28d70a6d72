/*
 * Click handler that hides the search bar with its shrink animation; SearchBar uses it as the
 * default cancel action.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

/** Closes the search bar when clicked */
final class SearchBarCloseListener implements View.OnClickListener {
	
	final SearchBar searchBar;
	
	SearchBarCloseListener(SearchBar bar) {
		searchBar = bar;
	}
	
	@Override
	public final void onClick(View v) {
		searchBar.hideSearchBar(true);
	}
	
}
