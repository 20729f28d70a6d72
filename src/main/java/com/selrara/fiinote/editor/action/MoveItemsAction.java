/*
 * Shifts a fixed list of elements through the draw handler, with apply and tryApply both calling
 * moveItems. Each run moves the items by the negated stored offset and then flips the stored
 * signs, so successive runs alternate direction. For example, deltaX 10 first moves by -10 and
 * stores -10, so the next run moves by +10. A zero offset or an empty list sets both deltas to 0,
 * and every later run then does nothing.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.TextBlock;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.LinkedList;

public final class MoveItemsAction extends EditAction
{
	private LinkedList<Element> items=new LinkedList<Element>();
	private TextBlock owner;
	float deltaX,deltaY;
	public MoveItemsAction(int type,float deltaX,float deltaY,LinkedList<Element> nodes)
	{
		super(22,type);
		this.deltaX=deltaX;
		this.deltaY=deltaY;
		// The caller's list replaces the initial empty one, so it is shared rather than copied.
		this.items=nodes;
		owner=null;
	}
	
	private void moveItems(EditorHost host)
	{
		if(this.type!=0&&this.type!=-1&&this.type!=6)
			host.moveCursor(this.type, false);
		
		if((this.deltaX!=0||this.deltaY!=0)&&items.size()!=0)
		{
			host.getEditor().drawHandler.moveItems(items,-deltaX, -deltaY);
			// Flipping the signs makes the next run the exact inverse of this one.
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
			moveItems(host);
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
			moveItems(host);
		}
		catch(Exception e){}
		finally
		{
			host.setWordWrap(false);
		}
		return true;
	}
}
