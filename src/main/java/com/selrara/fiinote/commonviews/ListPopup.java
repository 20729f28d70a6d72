/*
 * Wraps an IndicatorListView in a focusable popup window that closes on outside touches and uses a
 * menu background. Clicks, long clicks and dismissal go through three listener objects. These read
 * the public callback field when each event happens, so the callback may be set after
 * construction. currIn selects the child whose image is marked selected.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.selrara.fiinote.android.AnchoredPopupWindow;
import com.gartabex.freenote.R;

public final class ListPopup {
	public IndicatorListView listView;
	public PopupWindow popupWindow;
	public ListPopupCallback callback;
	private BaseAdapter adapter;
	
	public ListPopup(Context context, BaseAdapter adapter, int currIn, int width) {
		this.adapter = adapter;
		
		listView = new IndicatorListView(context, currIn);
		// The height wraps the rows, so the popup grows with the item count.
		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		if (this.adapter != null) {
			listView.setAdapter(this.adapter);
		}
		// A zero cache color hint stops the list from filling with a solid color while scrolling
		// over the popup background.
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new ListPopupItemClickListener(this));
		listView.setOnItemLongClickListener(new ListPopupItemLongClickListener(this));
		
		popupWindow = new AnchoredPopupWindow(listView, width, 
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup never asks for the soft keyboard.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.list_menu_bk));
		popupWindow.setOnDismissListener(new ListPopupDismissListener(this));
	}

	public void dismiss() {
		if (popupWindow != null) {
			// Any exception from dismiss is swallowed, so callers need no handling of their own.
			try {
				popupWindow.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
