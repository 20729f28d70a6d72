package com.selrara.fiinote.editor.core;

import android.widget.Toast;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

/**
 * Share (display false) or save to the gallery (display true) of the selected elements from the
 * edit menu: the copies are drawn as one group into a picture, which is then handed on as a
 * picture viewed in the image viewer is.
 */
final class ShareImageTask implements Task {
	final ItemSelectionHandler owner;
	private final SaveImageTask save;

	ShareImageTask(ItemSelectionHandler owner, NoteDocument doc, ElementLayer items, boolean display) {
		this.owner = owner;
		GroupElement group = new GroupElement();
		for (Element e = (Element) items.head; e != null; e = (Element) e.next)
			group.children.add(e);
		group.recomputeBounds();
		this.save = new SaveImageTask(doc, owner.noteHost, group, display, null);
	}

	@Override
	public final Object run() {
		return save.run();
	}

	@Override
	public final void onResult(Object result) {
		// A picture that could not be written comes back as null.
		if (result == null)
			Toast.makeText(owner.noteHost, R.string.prompt_save_err, Toast.LENGTH_SHORT).show();
		else
			save.onResult(result);
	}
}
