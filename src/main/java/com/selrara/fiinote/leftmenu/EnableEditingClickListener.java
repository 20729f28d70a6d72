/*
 * Unlocks the edit tools of the owning panel, which rebuilds the edit settings group with the full
 * label list.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class EnableEditingClickListener implements View.OnClickListener {
	final EditMenuItemBinder binder;
	EnableEditingClickListener(EditMenuItemBinder binder) {
		this.binder = binder;
	}
	
	public final void onClick(View bt) {
		binder.owner.enableEditing();
	}
}
