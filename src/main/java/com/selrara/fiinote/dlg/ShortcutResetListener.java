/*
 * Handles the reset button of the shortcut text dialog. It only reloads the article type items
 * from InsertMenuView.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

import com.selrara.fiinote.leftmenu.InsertMenuView;

final class ShortcutResetListener implements View.OnClickListener {
	final ShortcutMoveDownListener owner;

	ShortcutResetListener(ShortcutMoveDownListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View btn) {
		owner.owner.articleTypeView.setStringItems(InsertMenuView.getArticleTypes());
	}
}
