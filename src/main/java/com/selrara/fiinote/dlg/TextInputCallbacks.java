/*
 * InputCallback that lets a TextInputDialog edit the stored shortcut lines. onInit loads them into
 * the edit field, onSave stores the trimmed text, and onReset passes null content to the store.
 * Both save and reset then call the listener with the layout.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class TextInputCallbacks implements InputCallback {
	final FiiNote note;
	/**
	 * Set only in onInit, so onSave depends on onInit having run first; TextInputDialog's
	 * constructor calls onInit.
	 */
	private EditText editText;
	final View.OnClickListener listener;
	
	TextInputCallbacks(FiiNote note, View.OnClickListener listener){
		this.note = note;
		this.listener = listener;
	}
	
	@Override
	public void onSave(View layout) {
		ShortcutStore.getInstance().setContent(note, editText.getText()
				.toString().trim());
		
		listener.onClick(layout);
	}

	@Override
	public void onInit(View layout) {
		editText = (EditText) layout
				.findViewById(R.id.editValue);

		String shortcuts = ShortcutStore.joinLines(ShortcutStore.getInstance().getLines());
		
		editText.setText(shortcuts);
	}

	/**
	 * Cancelling leaves the stored shortcuts untouched and does not call the listener.
	 */
	@Override
	public void onCancel(View view) {
	}

	@Override
	public void onReset(View layout) {
		ShortcutStore.getInstance().setContent(note, (String)null);
		
		listener.onClick(layout);
	}
}
