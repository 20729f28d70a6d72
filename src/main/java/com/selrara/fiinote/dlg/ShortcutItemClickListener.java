/*
 * After each row is toggled in the shortcut list, relabels the dialog to match how many rows are
 * now checked.
 */
package com.selrara.fiinote.dlg;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.gartabex.freenote.R;

final class ShortcutItemClickListener implements AdapterView.OnItemClickListener {
	final ShortcutDialog owner;

	ShortcutItemClickListener(ShortcutDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Selection mode: title shows the count, buttons become remove / move up / move down
		int k = ShortcutDialog.countChecked(owner.dialog);
		// For example, 2 of 9 rows checked gives '2 / 9'. With none checked, the title goes back
		// to the shortcuts text and the buttons to add tag, cancel and Macro.
		owner.dialog.setTitle(k>0?(k+" / "+owner.dialog.getListView().getCount()):owner.context.getString(R.string.shortcuts));
		Button btn = owner.dialog.getButton(Dialog.BUTTON_POSITIVE);
		btn.setText(k>0?R.string.remove:R.string.add_tag);
		btn = owner.dialog.getButton(Dialog.BUTTON_NEGATIVE);
		btn.setText(k>0?"\u2191":owner.context.getString(android.R.string.cancel));
		btn = owner.dialog.getButton(Dialog.BUTTON_NEUTRAL);
		btn.setText(k>0?"\u2193":"Macro");
	}
}
