/*
 * Translates the draw handler's current selection by a stored offset, with type fixed at 4 by the
 * constructor. panView moves by the negated offset and flips the signs, so repeated runs
 * alternate: 5 then -5. tryApply first checks that the cursor is at 4 and a selection exists, and
 * returns false otherwise. apply goes straight to panView.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

public final class PanAction extends EditAction
{
	float deltaX,deltaY;
	public PanAction(float deltaX,float deltaY)
	{
		super(12,4);
		this.deltaX=deltaX;
		this.deltaY=deltaY;
	}
	
	private void panView(EditorHost host)
	{
		if(this.type!=0&&this.type!=-1&&this.type!=6)
			host.moveCursor(this.type, false);
		
		// The selection is counted at run time, so an empty selection here zeroes the deltas and
		// disables every later run.
		if((this.deltaX!=0||this.deltaY!=0)&& host.getEditor().drawHandler.getSelectionCount()!=0)
		{
			host.getEditor().drawHandler.translateSelected(-deltaX, -deltaY);
			deltaX=-deltaX;
			deltaY=-deltaY;
			host.getEditor().renderer.refreshCanvas();
		}
		else
			deltaX=deltaY=0;
	}
	
	@Override
	protected final void apply(Context context)
	{
		EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
		try
		{
			panView(host);
		}
		catch(Exception e){}
		finally
		{
			host.setWordWrap(false);
		}
	}
	@Override
	protected final boolean tryApply(Context context,UndoNode node)
	{
		EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
		try
		{
			if(host.getCursorPosition()!=4&&this.type==4)
			{
				host.getEditor().drawHandler.setActive(false);
				host.moveCursor(4, false);
				// After switching the cursor to 4, a missing selection makes the step fail with
				// false.
				if(!host.getEditor().drawHandler.hasSelection())
					return false;
			}
			panView(host);
		}
		catch(Exception e){}
		finally
		{
			host.setWordWrap(false);
		}
		return true;
	}
}
