package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dialogs.ImageImporter;
import com.selrara.fiinote.dialogs.ImportHelper;

/**
 * A shared image or video goes into a new page (first choice) or into a page the user picks.
 */
final class ShareTargetListener implements DialogInterface.OnClickListener {
	final ShareIn share;
	final String path;
	final int rotation;
	final boolean video;

	ShareTargetListener(ShareIn share, String path, int rotation, boolean video) {
		this.share = share;
		this.path = path;
		this.rotation = rotation;
		this.video = video;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			if (video) {
				ImportHelper.importText(share, share.sharedFile, null, null, share.mimeType, null);
			} else {
				// like shared text, the new page goes to the unfiled pages; the sender's own file is copied,
				// a crop made for the share is moved
				ImageImporter.importImages(share, new String[] { path }, NoteRegistry.getNotesStore(), "##unfiled", path.equals(share.sharedPath));
			}
		} else if (video) {
			new ShareChoiceListener(share, share.sharedFile, null, null, share.mimeType, share.intentType).onClick(dialog, which);
		} else {
			ShareIn.notePath = path;
			ShareIn.bookmarkPage = rotation;
			ShareIn.bookmarkAppend = path.equals(share.sharedPath);
			share.pickPage(45);
		}
	}
}
