/*
 * Handles a choice in the section popup opened by FolderPopupListener. It stores the chosen
 * section on the NameInputDialog, relabels the section button and refreshes the name hint.
 */
package com.selrara.fiinote.dlg;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.util.CommonUtils;

final class FolderMenuListener implements ListPopupCallback {

final FolderPopupListener parent;

FolderMenuListener(FolderPopupListener parent) {
	this.parent = parent;
}

public final void onDismissed() { parent.button.setSelected(false); }
		
public final boolean onItemClicked(int index) {
	// Index 0 is notes and any other index is archive, matching the popup's two entries.
	if(index == 0) parent.owner.selectedFolder = "##notes/";
	else parent.owner.selectedFolder = "##archive/";
	
	parent.button.setText(NoteRegistry.sectionDisplayName(parent.context, parent.owner.selectedFolder)+" /");
	// Uses the same hint rule as NameInputDialog's constructor. When neither case applies, the
	// hint is left as it was.
	if (parent.isNewFolder)
		parent.input.setHint(NoteRegistry.storeOf(parent.owner.selectedFolder).defaultName(parent.context));
	else if(parent.initialName != null)
		parent.input.setHint(NoteRegistry.storeOf(parent.owner.selectedFolder).defaultName(
				parent.context, CommonUtils.sanitizeName(parent.initialName)));
	
	return true;
}
}
