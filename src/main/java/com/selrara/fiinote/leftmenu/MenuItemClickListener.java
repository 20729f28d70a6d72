/*
 * Confirms deleting the template at a given position in the panel's template list. Before
 * deleting, it works out whether the current note relies on that template and must fall back to
 * defaults. It then deletes the template folder and repopulates the panel list. Finally it
 * reapplies default note settings, rebuilding the TemplatePanel if that returns false while the
 * template menu is showing.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.TemplateManager;
import com.gartabex.freenote.R;

final class MenuItemClickListener implements DialogInterface.OnClickListener {
	final RemoveTemplateClickListener owner;
	final int position;
	MenuItemClickListener(RemoveTemplateClickListener o,int p){
		owner=o;
		position=p;
	}
	public final void onClick(DialogInterface dialog, int which) {
		boolean toUseDefault=false;
		// Reference comparison: this is true only when the category's stored meta object is this
		// very template entry.
		if(owner.panel.templates[position]==NoteRegistry.storeOf(AppSettings.editorState.category).getMeta(NoteRegistry.stripSection(AppSettings.editorState.category)))
		{
			// Revert to the default only when the note follows the notebook's template and is not locked.
			toUseDefault=AppSettings.editorState.isDefaultFolder() && !AppSettings.editorState.isLocked();
			// The category's template link is cleared by setting it to null before the template
			// itself is deleted.
			NoteRegistry.storeOf(AppSettings.editorState.category ).setCategory(owner.note, NoteRegistry.stripSection(AppSettings.editorState.category),null);
		}
		else if(owner.panel.templates[position].dirName.equals(AppSettings.editorState.folder) && !AppSettings.editorState.isLocked())
			toUseDefault=true;
		// Deleting and repopulating come after the checks above, because those checks read
		// templates[position] before the list is refreshed.
		TemplateManager.getInstance().deleteTemplate(owner.panel.templates[position].dirName);			
		owner.panel.populateTemplates();	
		// Passing a null folder to applyNoteSettings restores the default settings. The panel is
		// rebuilt only when that call returns false and the template menu is the current layout.
		if(toUseDefault && !NoteDocument.applyNoteSettings(owner.note, null, true) && 
				owner.note.scrollView.getLayout()==R.layout.nest_menu_template_layout)
		{
			new TemplatePanel(owner.note);
		}
	}
}
