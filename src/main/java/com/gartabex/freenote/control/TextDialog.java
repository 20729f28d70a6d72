/*
 * A small AlertDialog body that shows a fixed message and hands its lifecycle to a TextCallback.
 * showDialog builds the view in code, inflates the layout into it and calls init, so textResId and
 * callback are set before onAttachedToWindow fills the message and tells the callback the view is
 * attached; OK then reaches doOK, which forwards to callback.onOk. TextListener is a ready-made
 * callback that edits the custom category list.
 */
package com.gartabex.freenote.control;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Settings2;

public class TextDialog extends LinearLayout {
	private int textResId;
	private TextCallback callback;

	public TextDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void showDialog(Context context, int titleResId, int textResId, TextCallback callback) {
		// Created in code and used as the parent of the inflated layout, so the layout's children
		// become children of this view.
		TextDialog dialog = new TextDialog(context, null);
		((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.text, dialog);
		dialog.init(textResId, callback);
		new AlertDialog.Builder(context).setView(dialog).setCancelable(true).setTitle(titleResId).setNegativeButton(android.R.string.cancel, new TextCancelListener())
				.setPositiveButton(android.R.string.ok, new TextOkListener(dialog)).show();
	}

	public void doOK() {
		// Requires init to have run; with no callback set this throws.
		this.callback.onOk();
	}

	public void init(int textResId, TextCallback callback) {
		this.textResId = textResId;
		this.callback = callback;
	}

	/**
	 * A callback that gets the dialog back in onOk. The dialog's field holds the custom categories,
	 * one a line; OK takes them into the settings before onOk runs.
	 */
	public abstract static class TextListener implements TextCallback {
		private TextDialog dialog;

		@Override
		public void onDialogAttached(TextDialog dialog) {
			// Kept so the no-argument onOk can read the field and pass the dialog on to the
			// subclass.
			this.dialog = dialog;
			String[] custom = Settings2.prefs.customCategories;
			((EditText) dialog.findViewById(R.id.editValue)).setText(custom == null ? "" : TextUtils.join("\n", custom));
		}

		@Override
		public void onOk() {
			// Blank lines are dropped and each kept line trimmed, then joined by commas: the lines
			// "Work", "" and " Home " become "Work,Home"; an empty field stores an empty string.
			StringBuilder list = new StringBuilder();
			for (String line : ((EditText) dialog.findViewById(R.id.editValue)).getText().toString().split("\n")) {
				if (line.trim().length() == 0) continue;
				if (list.length() > 0) list.append(',');
				list.append(line.trim());
			}
			Settings2.setCategoryList(list.toString());
			onOk(dialog);
		}

		public abstract void onOk(TextDialog dialog);
	}

	@Override
	protected void onAttachedToWindow() {
		((TextView) findViewById(R.id.content)).setText(this.textResId);
		// Runs on each attach, after the message text is set.
		this.callback.onDialogAttached(this);
	}

}
