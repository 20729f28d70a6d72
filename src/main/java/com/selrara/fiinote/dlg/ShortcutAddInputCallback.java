/*
 * Handles the add-tag input dialog. A trimmed, non-empty value becomes a shortcut line that is
 * shown at the top of the list and prepended to ShortcutStore, and then the article types are
 * refreshed. Reset adds the default term instead.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.leftmenu.InsertMenuView;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class ShortcutAddInputCallback implements InputCallback {
	final ShortcutRemoveListener owner;

	ShortcutAddInputCallback(ShortcutRemoveListener owner) {
		this.owner = owner;
	}

	private void addShortcut(String value) {
		if(value.indexOf("##")==-1&&value.indexOf("$TAG:")==-1&&value.indexOf("$TIME:")==-1) {
			value = "$TAG:"+value+"$##"+value;
		}
		ArrayAdapter adapter = (ArrayAdapter)owner.owner.dialog.getListView().getAdapter();
		FiiSpannableStringBuilder sp = ShortcutStore.toPreviewText(value);
		// The row goes in at position 0 to match prependLine, which keeps list rows and store
		// lines at the same indices.
		adapter.insert(sp, 0);
		adapter.notifyDataSetChanged();
		ShortcutStore.getInstance().prependLine(owner.owner.context, value);
		owner.owner.articleTypeView.setStringItems(InsertMenuView.getArticleTypes());
	}

	@Override
	public final void onInit(View timeView) {
	}

	@Override
	public final void onSave(View timeView) {
		EditText editText = (EditText)timeView.findViewById(R.id.editValue);
		String value = CommonUtils.trimLeadingMarks(editText.getText().toString().trim());
		// If nothing is left after trimming leading marks, a toast is shown and nothing is added.
		if(value.length()==0) {
			Toast.makeText(owner.owner.context, R.string.invalid_format, Toast.LENGTH_SHORT).show();
		}
		else {
			addShortcut(value);
		}
	}

	@Override
	public void onCancel(View timeView) {
	}

	@Override
	public void onReset(View timeView) {
		addShortcut(AppSettings.defTerms[1]);
	}
}
