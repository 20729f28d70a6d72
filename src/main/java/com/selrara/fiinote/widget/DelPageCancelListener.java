/*
 * Cancel handler for DelPage: it finishes that screen and deletes nothing.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class DelPageCancelListener implements View.OnClickListener {
	final DelPage page;

	DelPageCancelListener(DelPage delPage) {
		page = delPage;
	}

	@Override
	public final void onClick(View paramView) {
		page.finish();
	}
}
