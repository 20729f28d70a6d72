/*
 * View filter that saves the color picker's state and applies its color to the checked items only
 * if it changed. It then refreshes the hue view and shows the buttons again, always returning
 * true.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;

final class SelectionCallback implements ViewFilter {
	 final BrowserActivity activity;

	 SelectionCallback(BrowserActivity activity0) {
         activity = activity0;
	 }

	 @Override
	 public final boolean filter(View v, boolean b) {
			 activity.colorPicker.save(false);
			 if (activity.colorPicker.isChanged()) {
   		    activity.setColorForChecked(activity.colorPicker.getColor());
			 }
			 activity.colorPicker.refreshHueView();
			 activity.showButtons();
	     return true;
	 }
};
