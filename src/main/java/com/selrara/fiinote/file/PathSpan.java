/*
 * Clickable breadcrumb segment that sends the FileDialog to the folder path it was built with.
 */
package com.selrara.fiinote.file;

import android.text.style.ClickableSpan;
import android.view.View;

final class PathSpan extends ClickableSpan {
	final FileDialog dialog;
	private  String path;
	public PathSpan(FileDialog dialog, String path) {
		this.dialog = dialog;
		this.path = path;
	}

	@Override
	public final void onClick(View widget) {
		dialog.navigateTo(path);
	}

}
