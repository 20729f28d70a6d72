/*
 * Opens a drop-down list of five volume percentages under the volume dialog's title button.
 * AlarmVolumePopupCallback handles picks and dismissal.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.gartabex.freenote.R;

final class AlarmVolumePopupListener implements View.OnClickListener {
	final AlarmVolumeClickListener parent;
	final AlertDialog dialog;
	final Button button;

	AlarmVolumePopupListener(AlarmVolumeClickListener parent,
			AlertDialog dialog, Button button) {
		this.parent = parent;
		this.dialog = dialog;
		this.button = button;
	}

	@Override
	public final void onClick(View arg0) {
		// 弹出框宽度至少为按钮宽度
		int width = (int) (100 * AppSettings.density);
		int buttonWidth = this.button.getWidth();
		if (width < buttonWidth)
			width = buttonWidth;

		// The order of these labels must match the position * 20 + 20 mapping in
		// AlarmVolumePopupCallback.
		String[] menuItems = { "20%", "40%", "60%", "80%", "100%" };
		ListItemArrayAdapter itemArrayAdapter = new ListItemArrayAdapter<String>(
				this.parent.activity, R.layout.popup_menu_list_item2,
				R.id.list_item_tv, menuItems);

		ListPopup popup = new ListPopup(this.parent.activity,
				itemArrayAdapter, -1, width);
		popup.callback = new AlarmVolumePopupCallback(this);

		// Centers the popup on the button. Example: density 2 gives width 200, and a 120-pixel
		// button gives an offset of (-200 + 120) / 2 = -40. A button not yet laid out reports
		// width 0 and gets no shift.
		int offsetX = 0;
		if (buttonWidth > 0)
			offsetX = (-width + buttonWidth) / 2;

		// Lifts the popup by 10 dp so it overlaps the button's bottom edge.
		int offsetY = (int) (-10 * AppSettings.density);
		popup.popupWindow.showAsDropDown(this.button, offsetX, offsetY);
	}
}
