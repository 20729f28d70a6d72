package com.selrara.fiinote.editor.core;

import android.view.View;

/** The "select all" text of the selection popup: selects every element of the page. */
final class MultiSelectionClickListener implements View.OnClickListener {
	final ItemSelectionHandler owner;

	MultiSelectionClickListener(ItemSelectionHandler handler) {
		this.owner = handler;
	}

	@Override
	public final void onClick(View view) {
		owner.selectAll();
	}
}
