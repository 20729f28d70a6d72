/*
 * Opens a two-entry sort popup beside a folder row's sort button. The current choice comes from
 * the altFolderSort setting, and SortCallback receives the user's choice.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.selrara.fiinote.commonviews.PopupMenuAdapter;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class SortClickListener implements View.OnClickListener {
	final FolderRowView row;

	SortClickListener(FolderRowView folderRowView) {
		row = folderRowView;
	}

	public final void onClick(View v) {
		String[] str0 = row.getResources().getStringArray(R.array.sort_by);
		// The entries are sort_by items 2 and 1 in that order, so popup index 0 maps to item 2.
		CharSequence[] str = {str0[2], str0[1]};

		boolean ds = AppSettings.getInstance((Context) null).altFolderSort;
		int t = ds ? 1 : 0;
		int resIcon = t == 0 ? R.drawable.pageup : R.drawable.pagedown;
		int width = (int) (180 * AppSettings.density);
		SortCallback callback = new SortCallback(row, str);
		ListPopup popup = new ListPopup(row.owner.activity, null, t, width);
		popup.callback = callback;
		popup.listView.setAdapter(new PopupMenuAdapter(row.owner.activity, str, t, resIcon, popup, false));
		// x = min(67% of screen width, 400 dp) - popup width - 10 dp. At density 2 and width 1080
		// that is 723.6 - 360 - 20 = 343.6, which truncates to 343 px.
		int pos = (int) (Math.min(AppSettings.screenWidth * 0.67f, 400 * AppSettings.density) - width - 10 * AppSettings.density);
		// showAtLocation uses the button only for its window token; the offset is measured from
		// the window's top-left corner.
		popup.popupWindow.showAtLocation(row.sortButton, Gravity.TOP | Gravity.LEFT, pos, 0);
	}
}
