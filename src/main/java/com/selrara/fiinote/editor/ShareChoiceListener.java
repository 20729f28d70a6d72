/*
 * Handles the new-page-or-existing-page choice for shared content. Choice 0 imports the content at
 * once. Any other choice parks the file, subject, text and both types in ShareIn's static bookmark
 * fields and starts a page pick with code 46; the fields hold the content while the user picks a
 * page.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.dialogs.ImportHelper;

import java.io.File;

/**
 * The shared file or text goes into a new page (first choice) or into a page the user picks.
 */
final class ShareChoiceListener implements DialogInterface.OnClickListener {
	final ShareIn share;
	final File file;
	final CharSequence subject, text;
	final String mimeType, intentType;

	ShareChoiceListener(ShareIn share, File file, CharSequence subject, CharSequence text, String mimeType, String intentType) {
		this.share = share;
		this.file = file;
		this.subject = subject;
		this.text = text;
		this.mimeType = mimeType;
		this.intentType = intentType;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			ImportHelper.importText(share, file, subject, text, mimeType, intentType);
		} else {
			ShareIn.bookmarkFile = file;
			ShareIn.bookmarkTitle = subject;
			ShareIn.bookmarkText = text;
			ShareIn.bookmarkTag = mimeType;
			ShareIn.bookmarkSource = intentType;
			share.pickPage(46);
		}
	}
}
