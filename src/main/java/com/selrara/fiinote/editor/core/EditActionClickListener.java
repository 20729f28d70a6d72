/*
 * Click handler that acts only when the host's getCursorPosition returns 3 and editRect is still
 * the current note's selected element. It hides the top menu and undoes the last action on
 * editRect. If the undo returns true and member is not null, it reselects member over start..end.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.config.AppSettings;

final class EditActionClickListener implements View.OnClickListener
{

	final EditorTouchHandler owner;
	
	final Element editRect;
	
	final Element member;
	
	final int start,end;
	
	EditActionClickListener(EditorTouchHandler editorTouchHandler,Element rect,Element member,int start,int end)
	{
		owner=editorTouchHandler;
		
		editRect=rect;
		this.member=member;
		this.start=start;
		this.end=end;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (owner.host.getCursorPosition()==3 && AppSettings.currentNote!=null
				&& editRect!=null && editRect==AppSettings.currentNote.selection.element)
		{
			owner.host.getTopMenu().hide();
		
			if (owner.undoLastAction(editRect) && member!=null)
				owner.host.getEditor().cellEditor.selectElementWithOptions(member,start,end,false,false,false);
		}
	}

}
