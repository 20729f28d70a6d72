/*
 * Moves the FileDialog up one level. At the root, getParentFile returns null and the click does
 * nothing.
 */
package com.selrara.fiinote.file;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class ParentDirClickListener implements View.OnClickListener{
	final FileDialog dialog;
	ParentDirClickListener( FileDialog dialog){
		this.dialog = dialog;
	}
	@Override
    public final void onClick(View v) {

        File parentDirectory = CommonUtils.toFile(dialog.currentPath).getParentFile();
        if (parentDirectory != null) {
            dialog.navigateTo(parentDirectory.getAbsolutePath());
        }
    }
}
