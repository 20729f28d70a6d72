/*
 * Handles the negative button of the shortcut dialog. With rows checked, it moves them as one
 * block one step up in both the list and ShortcutStore and keeps them checked. With none checked,
 * it cancels the dialog.
 */
package com.selrara.fiinote.dlg;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.leftmenu.InsertMenuView;

final class ShortcutMoveUpListener implements View.OnClickListener {
	final ShortcutDialog owner;

	ShortcutMoveUpListener(ShortcutDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View btn) {
		int k = ShortcutDialog.countChecked(owner.dialog);
		if(k>0) {
			ListView listView = owner.dialog.getListView();
			ArrayAdapter adapter = (ArrayAdapter)listView.getAdapter();
			adapter.setNotifyOnChange(false);
			SparseBooleanArray array = listView.getCheckedItemPositions();
			int count = listView.getCount();
			int minPosition = count;
			Object[] arr = new Object[k];
			k--;
			// Rows are removed from the bottom up, and arr fills from its end so the block keeps
			// its order.
			for(int i=count-1; i>=0; i--) {
				if(array.get(i)) {
					if(minPosition>i) minPosition = i;
					Object o = adapter.getItem(i);
					arr[k--] = o;
					adapter.remove(o);
				}
			}
			// The target is one above the first checked row, floored at 0. Rows 2 and 4 of 6
			// become rows 1 and 2, because the block closes up.
			if(--minPosition<0) minPosition = 0;
			ShortcutStore.getInstance().moveChecked(owner.context, array, minPosition);
			array.clear();
			for(Object o : arr) {
				adapter.insert(o, minPosition);
				array.append(minPosition, true);
				minPosition++;
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			owner.articleTypeView.setStringItems(InsertMenuView.getArticleTypes());
		}
		else {
			owner.dialog.cancel();
		}
	}
}
