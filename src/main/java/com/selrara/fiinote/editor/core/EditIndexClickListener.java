/*
 * Click handler with the same guard as the edit-action listener: the host cursor position is 3 and
 * editRect is still the selected element. It hides the top menu, undoes the last action on
 * editRect and, only if that returns true, moves the host cursor to changeIndex.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.config.AppSettings;

final class EditIndexClickListener implements View.OnClickListener
{

	final EditorTouchHandler owner;
	
	final Element editRect;
	
	final int changeIndex;
	
	EditIndexClickListener(EditorTouchHandler editorTouchHandler,Element rect,int index)
	{
		owner=editorTouchHandler;
		editRect=rect;
		changeIndex=index;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (owner.host.getCursorPosition()==3 && AppSettings.currentNote!=null
				&& editRect!=null && editRect==AppSettings.currentNote.selection.element)
		{
			owner.host.getTopMenu().hide();
			
			if (owner.undoLastAction(editRect))
			{
				owner.host.moveCursor(changeIndex, true);
			}
		}
	}

}
