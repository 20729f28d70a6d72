/*
 * Builds the share, insert and export menus and routes each choice to a callback by its position.
 * The drop-down menus go through showPopup, which sizes a ListPopup and anchors it under a button.
 * The export list opens as an AlertDialog with ShareMenuCallback, so its item order must match
 * that callback's position branches. Save-as and print hand their runnable to
 * CommonUtils.saveAndRun, as the export callback also does.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * The share, export and insert menus of the editor and the browser.
 */
public final class MenuDialogs {

	/**
	 * The menu is at least 200 dp wide and never narrower than its anchor.
	 */
	private static void showPopup(Activity activity, View anchor, CharSequence[] items, ListPopupCallback callback) {
		int width = (int) (200 * AppSettings.density);
		int anchorWidth = anchor.getWidth();
		if (width < anchorWidth)
			width = anchorWidth;
		// The callback must be set before the menu shows, because PopupMenuAdapter is given the
		// menu and item clicks reach it through that callback.
		ListPopup menu = new ListPopup(activity, null, -1, width);
		menu.callback = callback;
		menu.listView.setAdapter(new PopupMenuAdapter(activity, items, -1, 0, menu, false));
		// Centred under the anchor.
		menu.popupWindow.showAsDropDown(anchor, anchorWidth > 0 ? (anchorWidth - width) / 2 : 0, 0);
	}

	/** Preview, PDF, pictures, and the other formats (ImportMenuCallback). */
	public static void showSharePopup(Activity activity, View anchor) {
		// Item positions 0 to 3 are what ImportMenuCallback receives, so a new item must go where
		// that callback expects it.
		showPopup(activity, anchor, new CharSequence[] { activity.getString(R.string.preview), "PDF",
				activity.getString(R.string.menu_image), activity.getString(R.string.export_as) + "..." },
				new ImportMenuCallback(activity));
	}

	/** The insert choices in InsertMenuCallback2's order. */
	public static void showInsertPopup(Activity activity, View anchor) {
		// The same list serves both the item texts and InsertMenuCallback2's position numbers.
		showPopup(activity, anchor, insertItems(activity), new InsertMenuCallback2(activity));
	}

	private static CharSequence[] insertItems(Context context) {
		return new CharSequence[] { context.getString(R.string.menu_insertTxt), "PDF",
				context.getString(R.string.menu_image), "NOTZ", "FNE",
				context.getString(R.string.menu_audio) + " / " + context.getString(R.string.menu_video), "HTML / MHT",
				context.getString(R.string.menu_attach) };
	}

	/** Every export format (ShareMenuCallback); the note's links only in the editor. */
	public static void showInsertDialog(Activity activity) {
		// Item i is ShareMenuCallback's position i, so these seven entries keep that callback's
		// order.
		CharSequence[] items = { activity.getString(R.string.send), "PDF", activity.getString(R.string.menu_image),
				activity.getString(R.string.menu_insertTxt), "HTML", "Markdown", activity.getString(R.string.my_note_urls) };
		// Outside the editor, the last item is dropped, so position 6 can only be picked in
		// FiiNote.
		if (!(activity instanceof FiiNote)) {
			CharSequence[] shorter = new CharSequence[items.length - 1];
			System.arraycopy(items, 0, shorter, 0, shorter.length);
			items = shorter;
		}
		AlertDialog dialog = CommonUtils.createDialogBuilder(activity).setTitle(R.string.export_as)
				.setItems(items, new ShareMenuCallback(activity)).setCancelable(true).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public static void showSaveAsDialog(Activity activity) {
		CommonUtils.saveAndRun(activity, new OpenHistoryRunnable(activity), true);
	}

	public static void showPrintDialog(Activity activity) {
		CommonUtils.saveAndRun(activity, new ExportOptionRunnable(activity), true);
	}
}
