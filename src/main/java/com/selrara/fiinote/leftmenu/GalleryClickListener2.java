/*
 * Opens the gallery picker for a background image, passing 5 when the spinner is on tile (position
 * 1) and 6 otherwise, plus two fixed flags.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/** 画廊按钮监听器  */
final class GalleryClickListener2 implements View.OnClickListener 
{		
	final BackgroundMenu panel;
	
	final FiiNote note;
	
	GalleryClickListener2(BackgroundMenu a,FiiNote n) 
	{
		this.panel = a;
		this.note = n;
	}
	
	@Override
	public final void onClick(View v) 
	{
		note.editState.pickFromGallery(panel.typeSpinner.getSelectedItemPosition()==1?5:6,true,false);
	}
}
