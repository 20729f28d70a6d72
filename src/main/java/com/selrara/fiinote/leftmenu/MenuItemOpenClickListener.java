/*
 * Handles the open button of TemplatePanel. The spinner's selected position picks the template.
 * For an autoWrap template, the menu is hidden and the category's store creates a page from the
 * template folder, which the editor then opens. Otherwise the template's settings are applied to
 * the current note, and the panel is rebuilt if that returns false while the template menu is
 * shown.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

/**
 * Opens the selected template: ones with sample content as note pages, others by applying their settings.
 */
final class MenuItemOpenClickListener implements View.OnClickListener {
	final TemplatePanel panel;
	final FiiNote note;
	MenuItemOpenClickListener(TemplatePanel panel1,FiiNote note1){
		this.panel = panel1;
		this.note = note1;
	}
	@Override
	public final void onClick(View v) {
		int spos=panel.templateSpinner.getSelectedItemPosition();
		// A position equal to templates.length has no template entry, so the click is ignored.
		if(spos==panel.templates.length)return;
		// An autoWrap template for which editorState.canOpen() is false matches neither branch, so
		// nothing happens.
		if(panel.templates[spos].autoWrap && AppSettings.editorState.canOpen() )
		{
			// The menu is hidden before the new page is created and opened.
			note.scrollView.showMenu(0,false,false,null,false);
			NoteEntry e=NoteRegistry.storeOf(AppSettings.editorState.category ).createPage(note,NoteRegistry.stripSection(AppSettings.editorState.category),panel.templates[spos].dirName,0);
			// With no page back, a new page is made from the template instead.
			if(e==null){
				TemplatePanel.newPageFromTemplate(panel);
				return;
			}
			note.clearSelection();
			note.openEntry(e, 0L, -1, null,-1, false, true);
		}else if(!panel.templates[spos].autoWrap)
		{
			if(!NoteDocument.applyNoteSettings(note, panel.templates[spos].dirName, true)&& 
					note.scrollView.getLayout()==R.layout.nest_menu_template_layout)
			{
				new TemplatePanel(note);
			}
		}
	}
}
