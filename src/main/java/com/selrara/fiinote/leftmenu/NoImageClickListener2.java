/*
 * Clears the note's background by applying a null path with orientation 0 and type 4, then calls
 * hide(false) on the note's scrollView.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;

/** 无图片按钮监听器  */
final class NoImageClickListener2 implements View.OnClickListener 
{
	final BackgroundMenu panel;
	
	final FiiNote note;
	
	NoImageClickListener2(BackgroundMenu a,FiiNote n) 
	{
		this.panel = a;
		this.note = n;
	}
	
	@Override
	public final void onClick(View v) 
	{
		NoteDocument.applyFont(note,null,0,4);
		note.scrollView.hide(false);
	}
}
