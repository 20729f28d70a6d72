/*
 * Routes a badge tap to FptBar.selectPage with the badge's stored index, where -1 selects the
 * last, labelled entry.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class NumberClickListener implements View.OnClickListener {
	final FptBar owner;
	NumberClickListener(FptBar owner) {
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {
		owner.selectPage(((IndexBadgeView)v).getIndex());
	}
}
