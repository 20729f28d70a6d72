package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.dlg.Task;

import java.util.LinkedList;

/**
 * Inserts several picked pictures or videos in one go, each as ImageLoadTask inserts a single one:
 * videos go in as their first frame, pictures turned by the orientation their entry carries.
 */
final class ImportItemsTask implements Task {

	final ItemSelectionHandler owner;
	final LinkedList entries;
	final boolean fit;
	private final ImageLoadTask[] loads;
	private final Object[] results;

	ImportItemsTask(ItemSelectionHandler handler, LinkedList entriesParam, boolean fitParam) {
		owner = handler;
		entries = entriesParam;
		fit = fitParam;
		loads = new ImageLoadTask[entriesParam.size()];
		results = new Object[loads.length];
		int i = 0;
		for (Object o : entriesParam) {
			SortableFileEntry entry = (SortableFileEntry) o;
			// The picked files stay where they are; a copy goes into the note.
			loads[i++] = new ImageLoadTask(handler, entry.file, entry.selected, false, entry.index, null, null, fitParam);
		}
	}

	@Override
	public final Object run() {
		for (int i = 0; i < loads.length; i++)
			results[i] = loads[i].run();
		return results;
	}

	@Override
	public final void onResult(Object result) {
		for (int i = 0; i < loads.length; i++)
			loads[i].onResult(results[i]);
	}
}
