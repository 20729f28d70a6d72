/*
 * Handles a click on the calendar row. Inside HomeActivity it hands off to a new CalendarActivity;
 * any other host switches the panel to the "##calendar/" category instead.
 */
package com.selrara.fiinote.category;

import android.content.Intent;
import android.view.View;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.NavigationHelper;
import com.gartabex.freenote.R;

final class CalendarClickListener implements View.OnClickListener {
	final CategoryPanel owner;

	CalendarClickListener(CategoryPanel panel) {
		owner = panel;
	}

	public final void onClick(View v) {
		if (owner.activity instanceof HomeActivity) {
			// Reset runs before push, so the calendar entry is pushed onto freshly cleared
			// navigation state.
			NavigationHelper.reset();
			NavigationHelper.push(null, 4, 3);
			Intent intent = new Intent(owner.activity, CalendarActivity.class);
			owner.activity.startActivity(intent);
			owner.activity.finish();
			// The slide transition must come after startActivity and finish for it to apply to
			// this switch.
			owner.activity.overridePendingTransition(R.anim.right_to_left,
					R.anim.a_right_to_left);
		} else {
			owner.setCategory("##calendar/", false, true, 0);
		}
	}
}
