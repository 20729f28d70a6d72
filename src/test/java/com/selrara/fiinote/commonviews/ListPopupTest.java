package com.selrara.fiinote.commonviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListPopupTest {
	@Test
	public void pickedRowIsReportedAndClosesThePopup() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);
		final List<Integer> picked = new ArrayList<Integer>();
		ListPopup menu = new ListPopup(activity, null, -1, 300);
		menu.callback = new ListPopupCallback() {
			@Override
			public boolean onItemClicked(int pos) {
				picked.add(pos);
				return true;
			}

			@Override
			public void onDismissed() {
			}
		};
		menu.listView.setAdapter(new PopupMenuAdapter(activity, new CharSequence[] { "a", "b", "c" }, -1, 0, menu, false));
		menu.popupWindow.showAsDropDown(anchor);
		shadowOf(Looper.getMainLooper()).idle();
		menu.listView.performItemClick(null, 2, 2);
		assertEquals("[2]", picked.toString());
		assertFalse(menu.popupWindow.isShowing());
	}
}
