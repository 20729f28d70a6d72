/*
 * Clears the guide-shown flags; in a note editor whose mode is not -1 it closes the menu, returns
 * to mode 0 and shows the guide at once, elsewhere it only confirms with a toast.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class ResetGuideClickListener implements View.OnClickListener {
	final MenuItemBinder binder;

	ResetGuideClickListener(MenuItemBinder binder) {
		this.binder = binder;
	}

	@Override
	public final void onClick(View item) {
		AppSettings.resetGuides();
		// A FiiNote whose mode is -1 takes the toast branch like any other activity.
		if (binder.activity instanceof FiiNote
				&& ((FiiNote) binder.activity).mode != -1) {
			((FiiNote) binder.activity).scrollView.closeMenu(true);
			((FiiNote) binder.activity).setMode(0, true);
			PathUtils.checkStorage(true);
			((FiiNote) binder.activity).showGuide();
			((FiiNote) binder.activity).noteView.invalidate();
		} else {
			Toast.makeText(binder.activity, R.string.guide_reset, Toast.LENGTH_LONG).show();
			// The item is greyed out at once rather than waiting for the menu to be bound again.
			CommonUtils.setEnabledWithAlpha(item, false);
		}
	}
}
