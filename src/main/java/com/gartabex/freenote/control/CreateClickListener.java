package com.gartabex.freenote.control;

import android.app.Activity;
import android.view.View;

import java.io.File;

/** Hands back a new file in the folder shown, or makes the new folder and hands it back. */
final class CreateClickListener implements View.OnClickListener {
	private final FileDialog dialog;

	CreateClickListener(FileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String name = dialog.fileNameEdit.getText().toString().trim();
		if (name.length() == 0) return;
		File file = new File(dialog.currentPath, name);
		if (!dialog.needFile) file.mkdirs();
		dialog.getIntent().putExtra("RESULT_PATH", file.getPath());
		dialog.setResult(Activity.RESULT_OK, dialog.getIntent());
		dialog.finish();
	}
}
