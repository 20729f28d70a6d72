/*
 * Asks for a template name and saves the note as a template, or renames the template given by
 * oldName. A button opens a picker of existing user templates that copies a title into the name
 * field. The OK button hands the name to TemplateSaveListener, which chooses between creating,
 * renaming or confirming an overwrite.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class TemplateDialog {
	private final AlertDialog dialog;
	
	public TemplateDialog(FiiNote note, String initialText, boolean overwrite, View.OnClickListener listener, String oldName){
		View dialogView = ViewInflater.inflate(note, R.layout.dlg_template);

		final Button btnTemplate = (Button) dialogView.findViewById(R.id.templates);
		btnTemplate.setText(note.getString(R.string.template) + "...");
		
		final TextView txtName = (TextView) dialogView.findViewById(R.id.name);
		
		final NoteMeta[] list = TemplateManager.getInstance().getUserTemplates();
		final String[] nameList = new String[list.length];
		// With no user templates the picker button is disabled, and only a non-empty list gets the
		// picker.
		if(nameList.length == 0)
			btnTemplate.setEnabled(false);
		else{
			for(int i=0;i<nameList.length;i++)
				nameList[i] = list[i].title;
			
			btnTemplate.setOnClickListener(new TemplatePickListener(this, note, nameList, txtName, list));
		}
		
		// Without initial text, the field starts with a unique untitled name from TemplateManager.
		txtName.setText(initialText == null ? TemplateManager.getInstance().uniqueName(note.getString(R.string.untitled)) : initialText);
		
		dialog = new AlertDialog.Builder(note)
			.setTitle(R.string.template_name)
			.setView(dialogView).setCancelable(false)
			.setPositiveButton(android.R.string.ok, new TemplateSaveListener(this, txtName, note, oldName, listener, overwrite))
			.setNegativeButton(android.R.string.cancel, new ClearNameCancelListener(this, txtName))
		.create();
		// The keyboard is shown as soon as the dialog opens. The dialog is not cancelable, so only
		// its buttons close it.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}
	
	public void show(){
		dialog.show();
	}
}
