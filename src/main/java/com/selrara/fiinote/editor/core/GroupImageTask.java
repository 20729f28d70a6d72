package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.dlg.Task;

/**
 * Renders the selection gathered into a group to an image, then moves the group into the text as
 * that image.
 */
final class GroupImageTask implements Task {
	
	final ItemSelectionHandler owner;
	
	final GroupElement group;
	
	private final PngExportTask render;
	
	GroupImageTask(ItemSelectionHandler handler, GroupElement groupParam) {
		owner = handler;
		group = groupParam;
		render = new PngExportTask(handler, groupParam);
	}
	
	@Override
	public final Object run() {
		return render.run();
	}
	
	/**
	 * Nothing is inserted when the image could not be made.
	 */
	@Override
	public final void onResult(Object result) {
		if (Boolean.TRUE.equals(result))
			ItemSelectionHandler.insertGroupText(owner, group);
		owner.editor.renderer.refreshCanvas();
	}
}
