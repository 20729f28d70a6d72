/*
 * Toggles this row's path in the fixed-folder store, then rebuilds the panel list with suspension
 * lifted. Afterwards it sets suspension back to true, whatever it was before.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.FixedFolderStore;

final class RefreshClickListener implements View.OnClickListener {
	final FolderRowView row;
	final String path;

	RefreshClickListener(FolderRowView folderRowView, String path) {
		row = folderRowView;
		this.path = path;
	}

	public final void onClick(View v) {
		FixedFolderStore.INSTANCE.toggle(path);
		row.owner.setSuspended(false);
		row.owner.rebuildList();
		row.owner.setSuspended(true);
	}
}
