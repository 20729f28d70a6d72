/*
 * Button handler that closes both dialogs and then swaps note folders on disk. The current notes
 * and third-party folders move into a per-token folder under the sync path, a saved offline copy
 * is moved into their place, and the app restarts.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class MoveOfflineDataClickListener implements DialogInterface.OnClickListener {
	final LinkAccountDialog owner;

	MoveOfflineDataClickListener(LinkAccountDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		LinkAccountDialog.cleanup();
		owner.dialog.dismiss();
		LinkAccountDialog parent = owner;

			String token = SyncState.getInstance().token;
			File oldLoc = new File(PathUtils.getSyncPath(), "@"+token );
			// The per-token folder is deleted and recreated, so the renames below move into an
			// empty directory.
			CommonUtils.deleteFileTree(oldLoc);
			oldLoc.mkdirs();
			new File(PathUtils.getNotesPath()).renameTo(new File(oldLoc, "fiinote"));
			new File(PathUtils.getThirdPartyPath()).renameTo(new File(oldLoc, "fiinote_3rdparty"));
			// The offline copy is only moved back if its folder exists.
			oldLoc = new File(PathUtils.getSyncPath(), "offline");
			if(oldLoc.exists()) { 
				new File(oldLoc, "fiinote").renameTo(new File(PathUtils.getNotesPath()));
				new File(oldLoc, "fiinote_3rdparty").renameTo(new File(PathUtils.getThirdPartyPath()));
			}
			CommonUtils.restartApp(parent.activity, true); 
	}
}
