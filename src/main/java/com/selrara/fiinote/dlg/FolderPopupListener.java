/*
 * Opens a two-entry popup under NameInputDialog's section button, listing the notes and archive
 * sections with the current one preselected. FolderMenuListener handles the choice.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.gartabex.freenote.R;

final class FolderPopupListener implements View.OnClickListener {
	
final NameInputDialog owner;
final Context context;
final Button button;
final boolean isNewFolder;
final EditText input;
final String initialName;

FolderPopupListener(NameInputDialog owner, Context context, Button button,
		boolean isNewFolder, EditText input, String initialName) {
	this.owner = owner;
	this.context = context;
	this.button = button;
	this.isNewFolder = isNewFolder;
	this.input = input;
	this.initialName = initialName;
}

public final void onClick(View v) 
{
	int width = (int)(130 * AppSettings.density);
	String displays[] = { 
			NoteRegistry.sectionDisplayName(context, "##notes/"),
			NoteRegistry.sectionDisplayName(context, "##archive/")
	};
	// Preselects 0 only when selectedFolder is the very notes literal, which FolderMenuListener
	// assigns. Any other value preselects archive.
	int selected = owner.selectedFolder == "##notes/" ? 0 : 1;
	
	ListPopupCallback callback = new FolderMenuListener(this);
	int w = button.getWidth();
	// The popup is never narrower than the button. At density 2 the floor is 260 px.
	if (width < w) width = w;
	
	ListItemArrayAdapter<String> menuAdap;
	menuAdap = new ListItemArrayAdapter<String>(context, R.layout.popup_menu_list_item, R.id.list_item_tv, displays);
	
	ListPopup pmnc = new ListPopup(context, menuAdap, selected, width);
	pmnc.callback = callback;
	
	int xoffsetDp = 0;
	if (w > 0) { 
		// Centres the popup on the button. A 200 px button with a 260 px popup gives (200-260)/2 =
		// -30, shifting the popup 30 px left. If the button has no laid-out width, the offset
		// stays 0.
		xoffsetDp = (-width+w)/2; 
	}
		
	pmnc.popupWindow.showAsDropDown(button, xoffsetDp, (int)(-10 * AppSettings.density));
}
}
