/*
 * Builds the shortcut list dialog from the ShortcutStore lines. The dialog is created with empty
 * button handlers. Once it is shown, bindButtons switches the list to multiple choice and sets
 * View listeners on all three buttons, so pressing a button runs its action without closing the
 * dialog. The button labels change with how many rows are checked.
 */
package com.selrara.fiinote.dlg;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;
import com.gartabex.freenote.R;

public final class ShortcutDialog {
	ArticleTypeViewGroup articleTypeView;
	AlertDialog dialog;
	Context context;

	public ShortcutDialog(final Context context, final ArticleTypeViewGroup articleTypeView) {
		this.context = context;
		this.articleTypeView = articleTypeView;
		String[] vi = ShortcutStore.getInstance().getLines();
		FiiSpannableStringBuilder[] pts = new FiiSpannableStringBuilder[vi.length];
		for(int k=0; k<pts.length; k++) {
			pts[k] = ShortcutStore.toPreviewText(vi[k]);
		}
		// Each row previews the store line at the same index. The move and remove listeners rely
		// on list positions matching store lines.
		ArrayAdapter<FiiSpannableStringBuilder> adapter = new ArrayAdapter<FiiSpannableStringBuilder>(context, R.layout.select_dialog_multichoice_material);
		for(FiiSpannableStringBuilder value : pts) {
			adapter.add(value);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.shortcuts);
		builder.setAdapter(adapter, new ShortcutItemListener(this));
		builder.setPositiveButton(R.string.add_tag, new ShortcutAddListener(this));
		builder.setNeutralButton("Macro", new ShortcutMacroListener(this));
		builder.setNegativeButton(android.R.string.cancel, new ShortcutCancelListener(this));
		builder.setCancelable(true);
		dialog = builder.create();
	}

	@TargetApi(11)
	static int countChecked(DialogInterface dialog11) {
		int checkedCount = 0;
		AlertDialog adg = (AlertDialog)dialog11;
		ListView listView = adg.getListView();
		if(Build.VERSION.SDK_INT>=11) {
			checkedCount = listView.getCheckedItemCount();
		}
		else {
			SparseBooleanArray array = listView.getCheckedItemPositions();
			if(array!=null) {
				int count = listView.getCount();
				for(int i=count-1; i>=0; i--) {
					if(array.get(i)) checkedCount++;
				}
			}
		}
		return checkedCount;
	}

	/**
	 * The buttons exist only after show, so this runs from the show listener, or right after show
	 * on old versions. Positive removes or adds, neutral moves down or opens the editor, and
	 * negative moves up or cancels.
	 */
	final void bindButtons() {
		ListView listView = dialog.getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new ShortcutItemClickListener(this));
		Button removeBtn = dialog.getButton(Dialog.BUTTON_POSITIVE);
		removeBtn.setOnClickListener(new ShortcutRemoveListener(this));
		Button downBtn = dialog.getButton(Dialog.BUTTON_NEUTRAL);
		downBtn.setOnClickListener(new ShortcutMoveDownListener(this));
		Button upBtn = dialog.getButton(Dialog.BUTTON_NEGATIVE);
		upBtn.setOnClickListener(new ShortcutMoveUpListener(this));
	}

	public final void show() {
		// OnShowListener needs API 8. Below that, the buttons are bound right after show returns.
		if(Build.VERSION.SDK_INT>=8) {
			dialog.setOnShowListener(new ShortcutShowListener(this));
		}
		dialog.show();
		if(Build.VERSION.SDK_INT<8) {
			bindButtons();
		}
	}
}
