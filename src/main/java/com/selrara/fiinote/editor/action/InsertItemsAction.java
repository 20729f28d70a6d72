/*
 * Puts recorded elements back into the current note's shape list at their stored indexes in
 * tryApply, and passes the same elements to persistShape in apply. The constructor and addItem
 * both prepend, so items run newest first: an item built with index 2, then addItem with index 5,
 * iterates 5 before 2. After inserting, tryApply moves the cursor, marks the shapes dirty, updates
 * the selection and redraws. apply does the same follow-up without moving items. Exceptions in
 * either step are swallowed.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.EditorTouchHandler;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.LinkedList;

public final class InsertItemsAction extends EditAction
{
	/**
	 * Stored newest first, because every addition goes to the head.
	 */
	private LinkedList<IndexedItem> items=new LinkedList<IndexedItem>();
	public InsertItemsAction(int type,Element node,int index)
	{
		super(5,type);
		items.addFirst(new IndexedItem(node,index));
	}
	@Override
	protected final void apply(Context context)
	{
		if(items.size()==0)
			return;
		
		EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
		
		try
		{
			if(this.type!=0&&this.type!=-1&&this.type!=6)
				host.moveCursor(this.type, false);
			
			for(IndexedItem item:items)
				EditorTouchHandler.persistShape(item.block);
			
			AppSettings.currentNote.shapes.markDirty(AppSettings.currentNote);
			host.getEditor().renderer.refreshCanvas();
			if(host.getEditor().drawHandler!=null)
			{
				host.getEditor().drawHandler.recountSelection();
				host.getEditor().drawHandler.refreshSelectionMenu();
			}
		}
		catch(Exception e){}
		finally
		{
			host.setWordWrap(false);
		}
	}
	public final void addItem(Element item,int index)
	{
		items.addFirst(new IndexedItem(item,index));
	}
	@Override
	protected final boolean tryApply(Context context,UndoNode node)
	{
		if(items.size()==0)
			return true;
		
		EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
		try
		{
			if(host.getCursorPosition()!=4&&this.type==4)
			{
				host.getEditor().drawHandler.setActive(false);
				host.moveCursor(4,false);
				if(host.getEditor().drawHandler.hasSelection())
					return false;
			}
			
			
			boolean shouldInsertImage=true;
			
			for(IndexedItem item:items)
			{
				// A failed insert empties the list, so both steps later return at their guards,
				// and true is still reported.
				if(!AppSettings.currentNote.shapes.insertAt(item.index, item.block))
				{
					items.clear();
					return true;
				}
				
				// Only when the host is a FiiNote; once onImageRestored returns true, later image
				// items are not offered to it.
				if(shouldInsertImage&&item.block instanceof ImageElement&&host instanceof FiiNote)
				{
					if(((FiiNote)host).onImageRestored((ImageElement)item.block))
						shouldInsertImage=false;
				}
			}
			
			// Here the cursor moves after the inserts rather than before them.
			if(this.type!=0&&this.type!=-1&&this.type!=6)
				host.moveCursor(this.type, false);
			
			AppSettings.currentNote.shapes.markDirty(AppSettings.currentNote);
			if(host.getEditor().drawHandler!=null)
			{
				host.getEditor().drawHandler.recountSelection();
				host.getEditor().drawHandler.refreshSelectionMenu();
			}
			host.getEditor().renderer.refreshCanvas();
		}
		catch(Exception e){}
		finally
		{
			host.setWordWrap(false);
		}
		return true;
	}
}
