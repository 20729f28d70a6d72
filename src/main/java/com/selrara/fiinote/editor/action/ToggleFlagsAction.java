/*
 * Holds one selection flag per shape in the current note and trades them with the shapes' own
 * selected flags. toggleFlags walks the shape list from its head in step with the array. Where a
 * node and its flag differ, the array takes the node's old value and the node is flipped, so a
 * second run restores the first state. For example, a node that is true with flag false becomes
 * false and the flag becomes true. A length that does not match the shape count nulls the array,
 * and later runs then skip.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

public final class ToggleFlagsAction extends EditAction{
	boolean flags[];
	public ToggleFlagsAction(boolean flags[])
	{
		super(11,4);
		this.flags=flags;
	}
	private void toggleFlags(EditorHost host)
	{
		if(this.type!=0&&this.type!=-1&&this.type!=6)
			host.moveCursor(this.type, false);
		
		if(flags!=null&&AppSettings.currentNote.shapes.size==flags.length)
		{
			int index=0;
			for(Element node=(Element)AppSettings.currentNote.shapes.head;node!=null;node=(Element)node.next,index++)
			{
				// Equal entries are skipped, since trading equal values would change nothing.
				if(node.selected!=flags[index])
				{
					flags[index]=node.selected;
					node.selected=!node.selected;
				}
			}
			
			host.getEditor().drawHandler.recountSelection();
			host.getEditor().drawHandler.refreshSelectionMenu();
			host.getEditor().drawHandler.updateSelectionTag();
			host.getEditor().invalidate();
		}
		else flags=null;
	}
	@Override
	protected final void apply(Context context)
	{
		EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
		try
		{
			toggleFlags(host);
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
			// The type is fixed at 4, so the cursor is switched to 4 whenever it is elsewhere;
			// without a selection the step returns false.
			if(host.getCursorPosition()!=4&&this.type==4)
			{
				host.getEditor().drawHandler.setActive(false);
				host.moveCursor(4,false);
				if(!host.getEditor().drawHandler.hasSelection())
					return false;
			}
			toggleFlags(host);
		}
		catch(Exception e){}
		finally
		{
			host.setWordWrap(false);
		}
		return true;
	}
}
