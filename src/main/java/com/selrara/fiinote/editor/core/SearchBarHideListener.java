/*
 * Ends an animated hide of the search bar: when the shrink animation finishes, it clears
 * animating, sets the bar GONE and calls scrollToEnd on the editor.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;
import android.view.animation.Animation;

/** Finishes hiding the search bar once its animation ends */
final class SearchBarHideListener implements Animation.AnimationListener {
	
	final SearchBar searchBar;
	
	SearchBarHideListener(SearchBar bar) {
		searchBar = bar;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		searchBar.animating = false;
		searchBar.searchBar.setVisibility(View.GONE);
		searchBar.editor.scrollToEnd();
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
	}
	
}
