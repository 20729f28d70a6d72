package com.gartabex.freenote.control;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartabex.freenote.R;

public class TextDialog extends LinearLayout {
	private int textResId;
	private TextCallback callback;

	public TextDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The text and callback are set before the dialog is shown, because onAttachedToWindow reads
	 * both.
	 */
	public static void showDialog(Context context, int titleResId, int textResId, TextCallback callback) {
		TextDialog dialog = new TextDialog(context, null);
		((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.text, dialog);
		dialog.init(textResId, callback);
		new AlertDialog.Builder(context).setView(dialog).setCancelable(true).setTitle(titleResId).setNegativeButton(android.R.string.cancel, new TextCancelListener())
				.setPositiveButton(android.R.string.ok, new TextOkListener(dialog)).show();
	}

	public void doOK() {
		this.callback.onOk();
	}

	/**
	 * The callback must not be null. It is called on attach and on OK.
	 */
	public void init(int textResId, TextCallback callback) {
		this.textResId = textResId;
		this.callback = callback;
	}

	/** A callback that gets the dialog back in onOk. */
	public abstract static class TextListener implements TextCallback {
		private TextDialog dialog;

		@Override
		public void onDialogAttached(TextDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onOk() {
			onOk(dialog);
		}

		public abstract void onOk(TextDialog dialog);
	}

	@Override
	protected void onAttachedToWindow() {
		((TextView) findViewById(R.id.content)).setText(this.textResId);
		// This gives the caller the inflated view once its children exist.
		this.callback.onDialogAttached(this);
	}

}
