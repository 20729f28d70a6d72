/*
 * On each click, flips the row between expanded and collapsed, using its current childContainer
 * visibility as the state.
 */
package com.selrara.fiinote.category;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	final FolderRowView row;

	ToggleClickListener(FolderRowView folderRowView) {
		row = folderRowView;
	}

	public final void onClick(View v) {
		row.setExpanded(!row.isExpanded());
	}
}
