/*
 * OK button of CompoundTagsDialog. It normalizes the typed tag list. If the list names at least
 * two distinct tags and the unlock check passes, it adds the list as one '$$'-prefixed tag and
 * shows it in the category panel.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.LinkedHashSet;

final class TagsConfirmListener implements DialogInterface.OnClickListener {

final CompoundTagsDialog owner;
final TextView input;
final Activity activity;
final NotebookManager manager;
final CategoryPanel panel;

TagsConfirmListener(CompoundTagsDialog owner, TextView view, Activity activity, NotebookManager manager, CategoryPanel panel) {
	this.owner = owner;
	input = view;
	this.activity = activity;
	this.manager = manager;
	this.panel = panel;
}

public final void onClick(DialogInterface dialog, int whichButton) {
	CommonUtils.hideKeyboard(input);
	
	// The full-width semicolon is mapped to ';' so either separator splits the list.
	String name = input.getText().toString().trim().replace('\uff1b', ';');
	
	String[] tags = CommonUtils.splitChar(name, ';');
	LinkedHashSet<String> tagSet = new LinkedHashSet<String>();
	for(int i = 0; i < tags.length; i++) {
		String tag = tags[i].trim();
		
		tag = CommonUtils.trimLeadingMarks(tag);
		if (tag.length() > 0)
			tagSet.add(CommonUtils.sanitizeName(tag));
	}
	
	// The LinkedHashSet keeps first-seen order and drops exact repeats. For example, 'a; b；a'
	// becomes 'a;b', assuming sanitizeName leaves those tags unchanged.
	name = CommonUtils.joinWithChar((String[])tagSet.toArray(
			new String[]{}), ';');
	
	input.setText(name);
	
	if (tagSet.size() < 2) {
		Toast.makeText(activity, R.string.prompt_compound_tags_err_2, Toast.LENGTH_LONG).show();
		return;
	}
	
	// When the app is locked and a prompt is required, the prompt is shown and nothing is added.
	// Otherwise AppSettings.onRestrictedAction runs and the tag is still added.
	if (!AppSettings.isUnlocked(activity)) {
		if (AppSettings.getConfig(activity).promptRequired) {
			AttachmentHelper.checkAndPrompt(activity, true);
			return;
		}
		AppSettings.onRestrictedAction();
	}
	
	name = "$$"+name;
	if (manager.addTag(activity, name, 0, null))
		panel.showCategoryAt(manager.getPrefix()+name, true, true, 600);
}
}
