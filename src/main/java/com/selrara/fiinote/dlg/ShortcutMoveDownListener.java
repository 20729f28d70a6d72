/*
 * Handles the neutral button of the shortcut dialog. With rows checked, it moves them as one block
 * one step down in both the list and ShortcutStore and keeps them checked. With none checked, it
 * opens a text input dialog for the shortcuts, with a reset button, and dismisses the list.
 */
package com.selrara.fiinote.dlg;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.InsertMenuView;
import com.gartabex.freenote.R;

final class ShortcutMoveDownListener implements View.OnClickListener {
	final ShortcutDialog owner;

	ShortcutMoveDownListener(ShortcutDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View btn) {
		int k = ShortcutDialog.countChecked(owner.dialog);
		if(k>0) {
			ListView listView = owner.dialog.getListView();
			ArrayAdapter adapter = (ArrayAdapter)listView.getAdapter();
			// Change notifications are held back during the removes and inserts and sent once at
			// the end.
			adapter.setNotifyOnChange(false);
			SparseBooleanArray array = listView.getCheckedItemPositions();
			int maxPosition = 0;
			int count = listView.getCount();
			Object[] arr = new Object[k];
			k--;
			// Rows are removed from the bottom up so that unvisited indices don't shift. arr fills
			// from its end, so the block keeps its original order.
			for(int i=count-1; i>=0; i--) {
				if(array.get(i)) {
					if(maxPosition<i) maxPosition = i;
					Object o = adapter.getItem(i);
					arr[k--] = o;
					adapter.remove(o);
				}
			}
			// The target is the last checked index plus 2, capped at count, minus the block size.
			// For rows 2 and 3 of 6 this gives 3+2=5, then 5-2=3, so the rows land at 3 and 4.
			maxPosition+=2;
			if(maxPosition>count) maxPosition = count;
			maxPosition-=arr.length;
			// The store gets the old checked positions and the same target before the array is
			// cleared and reused.
			ShortcutStore.getInstance().moveChecked(owner.context, array, maxPosition);
			array.clear();
			for(Object o : arr) {
				adapter.insert(o, maxPosition);
				// The checked-position array is refilled with the new positions, so the moved rows
				// stay checked.
				array.append(maxPosition, true);
				maxPosition++;
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			owner.articleTypeView.setStringItems(InsertMenuView.getArticleTypes());
		}
		else {
			FiiNote editor = (FiiNote)owner.context;
			ShortcutResetListener resetListener = new ShortcutResetListener(this);
			new TextInputDialog(editor, editor.getString(R.string.shortcuts),
				R.string.shortcuts_info, 6,
				editor.getString(R.string.reset),
				editor.getString(android.R.string.ok),
				new TextInputCallbacks(editor, resetListener)).show();
			owner.dialog.dismiss();
		}
	}
}
