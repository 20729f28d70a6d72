/*
 * Shows a single-choice dialog of ways to save the current page as a template, built from the
 * save_as_template string array. TemplateChoiceClickListener handles the pick.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class SaveAsTemplateClickListener implements View.OnClickListener{final TemplatePanel panel;final FiiNote note;

SaveAsTemplateClickListener(TemplatePanel panel1, FiiNote note1)
{
	this.panel = panel1;
	this.note = note1;
}

public final void onClick(View v) {
	// With no editor state there is nothing to save, so no dialog appears.
	if(AppSettings.editorState==null)return;
	String[] arr=note.getResources().getStringArray(R.array.save_as_template);
	// When excludeLast is set, every entry but the last is copied into a shorter array; e.g. three
	// labels become the first two.
	if(AppSettings.editorState.excludeLast){
		String[] arr2=new String[arr.length-1];
		System.arraycopy(arr, 0, arr2, 0, arr2.length);
		arr=arr2;
	}
	// No item starts preselected (-1), and the dialog closes on back or on a touch outside it.
	AlertDialog ed=CommonUtils.createDialogBuilder((Context)note)
			.setTitle(R.string.page2template)
			.setSingleChoiceItems(arr,-1, new TemplateChoiceClickListener(this)).
			setCancelable(true)
			.create();
	ed.setCanceledOnTouchOutside(true);
	ed.show();
}
}
