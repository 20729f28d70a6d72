/*
 * Saves through an AutoSaveTimer and reports the outcome. run marks a FiiNoteBase context active,
 * calls saveIfReady(true, false) and then clears the timer's active flag. onResult toasts an error
 * when the result is null or false, toasts the saved message only when asked to, and runs the
 * callback either way.
 */
package com.selrara.fiinote.util;

import android.content.Context;

import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.gartabex.freenote.R;

final class SaveTask implements Task {

	final Context context;
	final AutoSaveTimer history;
	final boolean showToast;
	final Runnable callback;

	SaveTask(Context ctx, AutoSaveTimer hist, boolean showT, Runnable cb) {
		this.context = ctx;
		this.history = hist;
		this.showToast = showT;
		this.callback = cb;
	}

	private Boolean doSave() {
		try {
			if (context instanceof FiiNoteBase)
				((FiiNoteBase) context).active = true;
			return history.saveIfReady(true, false);
		} finally {
			// Runs even if saveIfReady throws.
			history.setActive(false);
		}
	}

	@Override
	public final Object run() {
		return doSave();
	}

	@Override
	public final void onResult(Object result) {
		final Boolean r = (Boolean) result;
		if (r == null || !r)
			CommonUtils.showToast(context, R.string.prompt_save_err);
		else if (showToast)
			CommonUtils.showToast(context, R.string.saved);
		if (callback != null)
			callback.run();
	}
}
