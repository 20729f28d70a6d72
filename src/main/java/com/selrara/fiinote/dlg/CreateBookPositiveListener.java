/*
 * Positive-button handler of the new-notebook dialog. It reads the name, folder, template spinner
 * and lock toggle at click time and builds a "##" tag name, and a reserved name gets a toast
 * instead. Only if addTag succeeds does it clear that tag's stored link, open the category in the
 * panel and possibly start a lock.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class CreateBookPositiveListener implements DialogInterface.OnClickListener {
	final NewBookDialog owner;
	final TextView nameView;
	final AutoCompleteTextView folderView;
	final NoteMeta[] templates;
	final Spinner spinner;
	final int defaultColor;
	final NotebookManager book;
	final Activity activity;
	final CategoryPanel callback;
	final View lockedView;

	CreateBookPositiveListener(NewBookDialog owner, TextView nameView,
	                            AutoCompleteTextView folderView, NoteMeta[] templates,
	                            Spinner spinner, int defaultColor,
	                            NotebookManager book, Activity activity,
	                            CategoryPanel callback, View lockedView) {
		this.owner = owner;
		this.nameView = nameView;
		this.folderView = folderView;
		this.templates = templates;
		this.spinner = spinner;
		this.defaultColor = defaultColor;
		this.book = book;
		this.activity = activity;
		this.callback = callback;
		this.lockedView = lockedView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(nameView);
		String inputName = nameView.getText().toString().trim();
		String folder = CommonUtils.sanitizeName(folderView.getText().toString().trim());
		// A blank folder becomes null, so the tag is created at top level and newPageName gets
		// null for the folder.
		if (folder.length() == 0) {
			folder = null;
		}

		// The spinner position indexes straight into the array its adapter was built from, so both
		// must keep the same order.
		NoteMeta selectedTemplate = templates[spinner.getSelectedItemPosition()];
		// A template with an author, or with this particular background value, falls back to the
		// dialog's color. Any other template's background is used with alpha forced to 255.
		int color = selectedTemplate.author != null || selectedTemplate.bgColor == -526345
				? defaultColor
				: CommonUtils.withAlpha(255, selectedTemplate.bgColor);

		String tagName;
		if (inputName.length() == 0) {
			tagName = book.newPageName(activity, folder);
		} else {
			tagName = CommonUtils.sanitizeName(inputName);
		}

		if (NoteRegistry.isSystemName(activity, tagName)) {
			Toast.makeText(activity, R.string.prompt_reserved_name, Toast.LENGTH_LONG).show();
			return;
		}

		String fullTagName;
		if (folder == null) {
			fullTagName = "##" + tagName;
		} else {
			// For example, tag work in folder projects becomes ##projects/work, and with no folder
			// it is just ##work.
			fullTagName = "##" + folder + "/" + tagName;
		}

		if (book.addTag(activity, fullTagName, color, selectedTemplate.dirName)) {
			LinkStore.INSTANCE.removeLink(book.getPrefix(), fullTagName);
			callback.showCategoryAt(book.getPrefix() + fullTagName, true, true, 600);
			// A lock is started only if the toggle is selected and no link exists for the tag.
			// Outside BrowserActivity, lastPauseTime is set to the current time instead.
			if (lockedView.isSelected() && LinkStore.INSTANCE.getLink(book.getPrefix(), fullTagName) == null) {
				if (activity instanceof BrowserActivity) {
					((BrowserActivity) activity).sliderHelper.beginLock(book.getPrefix(), fullTagName);
				} else {
					BrowserActivity.lastPauseTime = System.currentTimeMillis();
				}
			}
		}
	}
}
