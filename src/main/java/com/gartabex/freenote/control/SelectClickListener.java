package com.gartabex.freenote.control;

import android.app.Activity;
import android.view.View;

/** Hands back the chosen file, or the folder shown when a folder is wanted. */
final class SelectClickListener implements View.OnClickListener {
	private final FileDialog dialog;

	SelectClickListener(FileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String path = dialog.needFile ? (dialog.selectedFile == null ? null : dialog.selectedFile.getPath()) : dialog.currentPath;
		if (path == null) return;
		dialog.getIntent().putExtra("RESULT_PATH", path);
		dialog.setResult(Activity.RESULT_OK, dialog.getIntent());
		dialog.finish();
	}
}
