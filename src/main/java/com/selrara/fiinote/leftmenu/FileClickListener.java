/*
 * Opens a file picker limited to jpg, png, gif and bmp names, passing 7 when the spinner is on
 * tile (position 1) and 8 otherwise.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/** 文件按钮监听器  */
final class FileClickListener implements View.OnClickListener 
{
	final BackgroundMenu panel;
	
	final FiiNote note;
	
	FileClickListener(BackgroundMenu a,FiiNote n) 
	{
		this.panel = a;
		this.note = n;
	}
	
	@Override
	public final void onClick(View v) 
	{
		note.editState.pickFile(panel.typeSpinner.getSelectedItemPosition()==1?7:8,"*.jpg;*.png;*.gif;*.bmp");
	}
}
