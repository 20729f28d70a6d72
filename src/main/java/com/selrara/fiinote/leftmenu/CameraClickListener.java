/*
 * Starts a photo capture for the background, passing 14 when the spinner is on its tile entry
 * (position 1) and 15 otherwise.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

/** 相机按钮监听器  */
final class CameraClickListener implements View.OnClickListener 
{		
	final BackgroundMenu panel;
	
	final FiiNote note;
	
	CameraClickListener(BackgroundMenu a,FiiNote n) 
	{
		this.panel = a;
		this.note = n;
	}
	
	@Override
	public final void onClick(View v) 
	{
		note.editState.takePhoto(panel.typeSpinner.getSelectedItemPosition()==1?14:15);
	}
}
