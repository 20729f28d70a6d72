/*
 * Swaps a recorded set of elements, each with its position, against one element taken from the
 * tail of the current note's shape list. tryApply takes that tail element and passes it to
 * persistShape. It then inserts each recorded item back at its stored index and starts a page flip
 * with both trailing flags false. apply passes the items to persistShape, appends the held element
 * again and starts the flip with both flags true. The element field links the two steps, so apply
 * does nothing until tryApply has found a tail element. Both steps wrap their work in
 * setWordWrap(true) and setWordWrap(false).
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.EditorTouchHandler;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.LinkedList;

public final class DeleteElementsAction extends EditAction
{
	/**
	 * Filled by tryApply from the shape list's tail and cleared at the end of apply; while null,
	 * apply returns at its first check.
	 */
	private Element element;
	private LinkedList<IndexedItem> items;
	public DeleteElementsAction(int type,LinkedList<IndexedItem> items)
	{
		super(17,type);
		this.items=items;
	}
	
	@Override
	protected final void apply(Context context)
	{
		if(element==null||items.size()==0)
			return;
		
		EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
		
		try
		{
			// Types 0, -1 and 6 leave the cursor where it is; any other type moves it to that type
			// first.
			if(this.type!=0&&this.type!=-1&&this.type!=6)
				host.moveCursor(this.type, false);
			
			for(IndexedItem item:items)
				EditorTouchHandler.persistShape(item.block);
			
			AppSettings.currentNote.shapes.add(element);
			AppSettings.currentNote.shapes.markDirty(AppSettings.currentNote);
			host.getEditor().renderer.refreshCanvas();
			
			if(host.getEditor().drawHandler!=null)
			{
				host.getEditor().drawHandler.recountSelection();
				host.getEditor().drawHandler.refreshSelectionMenu();
			}
			
			host.getEditor().pageDecorator.startPageFlip(element, items,element.bounds.centerX(), element.bounds.centerY(), AppSettings.baseSize/2, 330,true,true);
			
			// Clearing the element makes a repeated apply stop at the guard until tryApply
			// captures a tail again.
			element=null;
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
		// An empty item list counts as success with nothing to change.
		if(items.size()==0)
			return true;
		
		EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
		
		try
		{
			// For type 4 with the cursor elsewhere, the draw handler is deactivated and the cursor
			// moved to 4; if no selection then exists the step reports false.
			if(host.getCursorPosition()!=4&&this.type==4)
			{
				if(host.getEditor().drawHandler!=null)
					host.getEditor().drawHandler.setActive(false);
				host.moveCursor(4,false);
				if(host.getEditor().drawHandler!=null&&!host.getEditor().drawHandler.hasSelection())
					return false;
			}
			
			if(this.type!=0&&this.type!=-1&&this.type!=6)
				host.moveCursor(this.type, false);
			
			// An empty shape list leaves the element null and ends with true, so a later apply
			// does nothing.
			element=(Element)AppSettings.currentNote.shapes.tail;
			if(element==null)
				return true;
			EditorTouchHandler.persistShape(element);
			for(IndexedItem item:items)
			{
				// A failed insert empties the list, so later runs stop at their guards, yet true
				// is returned; items already inserted stay in place.
				if(!AppSettings.currentNote.shapes.insertAt(item.index, item.block))
				{
					items.clear();
					return true;
				}
			}
			AppSettings.currentNote.shapes.markDirty(AppSettings.currentNote);
			if(host.getEditor().drawHandler!=null)
			{
				host.getEditor().drawHandler.recountSelection();
				host.getEditor().drawHandler.refreshSelectionMenu();
			}
			host.getEditor().renderer.refreshCanvas();
			
			host.getEditor().pageDecorator.startPageFlip(element, items,element.bounds.centerX(), element.bounds.centerY(), AppSettings.baseSize/2, 330,false,false);
		}
		catch(Exception e)
		{
			// Any exception makes the step report false, while the finally block still turns word
			// wrap off.
			return false;
		}
		finally
		{
			host.setWordWrap(false);
		}
		return true;
	}
}
