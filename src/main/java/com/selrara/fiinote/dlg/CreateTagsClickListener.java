/*
 * Handler for the title-bar button of the new-notebook dialog. It replaces that dialog with a
 * CompoundTagsDialog that uses the same activity, panel and notebook manager.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.util.CommonUtils;

final class CreateTagsClickListener implements View.OnClickListener {
	final NewBookDialog owner;
	final TextView nameView;
	final Activity activity;
	final CategoryPanel callback;
	final NotebookManager book;

	CreateTagsClickListener(NewBookDialog owner, TextView nameView,
	                         Activity activity, CategoryPanel callback,
	                         NotebookManager book) {
		this.owner = owner;
		this.nameView = nameView;
		this.activity = activity;
		this.callback = callback;
		this.book = book;
	}

	@Override
	public void onClick(View v) {
		CommonUtils.hideKeyboard(nameView);
		// The keyboard is hidden and the new-book dialog is cancelled before the compound-tags
		// dialog is shown, so the two never appear together.
		owner.dialog.cancel();
		new CompoundTagsDialog(activity, callback, book).show();
	}
}
