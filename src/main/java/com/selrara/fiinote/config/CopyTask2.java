/*
 * Runs NoteRegistry.moveNotesInto for the given paths into the target notebook under a name, then
 * shows a toast for the outcome and reloads the current category. onResult expects the Boolean
 * that run returns.
 */
package com.selrara.fiinote.config;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

final class CopyTask2 implements Task {
	final Activity activity;
	final String[] paths;
	final NotebookManager target;
	final String name;
	final CategoryPanel category;

	CopyTask2(Activity activity, String[] paths, NotebookManager target, String name, CategoryPanel category) {
		this.activity = activity;
		this.paths = paths;
		this.target = target;
		this.name = name;
		this.category = category;
	}

	@Override
	public final Object run() {
		return NoteRegistry.moveNotesInto(activity, paths, target, name, false);
	}

	@Override
	public final void onResult(Object result) {
		// A null result counts as failure, the same as false.
		Boolean bool = (Boolean) result;
		if (bool != null && bool)
			Toast.makeText(activity, R.string.copied, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		// Reselects the current category in both cases so the list reflects the new state.
		category.selectCategory(category.currentKey, false, false);
	}
}
