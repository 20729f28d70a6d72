/*
 * Handles the positive button of the shortcut dialog. With rows checked, it deletes them from
 * ShortcutStore and the list, reloads the list from the store if it becomes empty, refreshes the
 * article types and relabels the dialog. With none checked, it opens the add-tag input dialog.
 */
package com.selrara.fiinote.dlg;

import android.app.Dialog;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.leftmenu.InsertMenuView;
import com.gartabex.freenote.R;

final class ShortcutRemoveListener implements View.OnClickListener {
	final ShortcutDialog owner;

	ShortcutRemoveListener(ShortcutDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View btn) {
		int k = ShortcutDialog.countChecked(owner.dialog);
		if(k>0) {
			ListView listView = owner.dialog.getListView();
			SparseBooleanArray array = listView.getCheckedItemPositions();
			ArrayAdapter<FiiSpannableStringBuilder> adapter = (ArrayAdapter<FiiSpannableStringBuilder>)listView.getAdapter();
			adapter.setNotifyOnChange(false);
			int count = listView.getCount();
			// The store is updated before the list changes, while the checked positions still line
			// up with its lines.
			ShortcutStore.getInstance().removeChecked(owner.context, array);
			for(int i=count-1; i>=0; i--) {
				if(array.get(i)) {
					// Each row is unchecked before it is removed. Walking from the bottom keeps
					// the indices still to visit valid.
					listView.setItemChecked(i, false);
					adapter.remove(adapter.getItem(i));
				}
			}
			array.clear();
			// When every row has been removed, the list is rebuilt from the store's current lines.
			if(adapter.getCount()==0) {
			String[] vi = ShortcutStore.getInstance().getLines();
			FiiSpannableStringBuilder[] pts = new FiiSpannableStringBuilder[vi.length];
			for(int j=0; j<pts.length; j++) {
				pts[j] = ShortcutStore.toPreviewText(vi[j]);
			}
				for(FiiSpannableStringBuilder m : pts) {
					adapter.add(m);
				}
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			owner.articleTypeView.setStringItems(InsertMenuView.getArticleTypes());
			// Recounted after the removal, so the title and labels match what is still checked,
			// the same way ShortcutItemClickListener does it.
			k = ShortcutDialog.countChecked(owner.dialog);
			owner.dialog.setTitle(k>0?(k+" / "+owner.dialog.getListView().getCount()):owner.context.getString(R.string.shortcuts));
			Button btn2 = owner.dialog.getButton(Dialog.BUTTON_POSITIVE);
			btn2.setText(k>0?R.string.remove:R.string.add_tag);
			btn2 = owner.dialog.getButton(Dialog.BUTTON_NEGATIVE);
			btn2.setText(k>0?"\u2191":owner.context.getString(android.R.string.cancel));
			btn2 = owner.dialog.getButton(Dialog.BUTTON_NEUTRAL);
			btn2.setText(k>0?"\u2193":"Macro");
		}
		else {
			String defValue = null;
			// The input is prefilled with the text after '##' in the default term, or with null
			// when the default term has no '##'.
			int pos = AppSettings.defTerms[1].indexOf("##");
			if(pos!=-1) {
				defValue = AppSettings.defTerms[1].substring(pos+2);
			}
			new TextInputDialog(owner.context, owner.context.getString(R.string.add_tag), 0, InputType.TYPE_CLASS_TEXT, defValue, owner.context.getString(android.R.string.ok), new ShortcutAddInputCallback(this)).show();
		}
	}
}
