/*
 * Click handler that asks the owning panel to hide its bar by calling hideBar(true).
 */
package com.selrara.fiinote.category;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
	final CategoryPanel owner;

	ExpandClickListener(CategoryPanel panel) {
		owner = panel;
	}

	public final void onClick(View v) {
		owner.hideBar(true);
	}
}
