/*
 * Handles the view popup: index 0 enters search mode and other indices do nothing. Dismissing the
 * popup deselects its anchor view, and clicks always return true.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.commonviews.ListPopupCallback;

final class ViewMenuCallback implements ListPopupCallback {
    final BrowserActivity activity;
    final View view;

    ViewMenuCallback(BrowserActivity activity, View view) {
       this.activity = activity;
       this.view = view;
   }

	 @Override
   public final void onDismissed() {
		 view.setSelected(false);
	 }

	 @Override
   public final boolean onItemClicked(int index) {
		    if (index == 0) {
				activity.enterSearch();
 			 }
	  	  return true;
		}
	 }
