/*
 * Records a layer's selected elements with their positions, then swaps them against a group
 * element. The constructor walks the layer from its head and stores the selected nodes in
 * ascending index order. tryApply derives startIndex, requires the element there to have type 60,
 * removes it and reinserts the recorded elements at their indexes. apply removes those elements
 * and puts the group back at startIndex. placedGroup and startIndex carry state from tryApply to
 * apply.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.LinkedList;

public final class RemoveItemsAction2 extends EditAction
{
	private LinkedList<IndexedItem> items=new LinkedList<IndexedItem>();
	private GroupElement placedGroup;
	private int startIndex;
	public RemoveItemsAction2(ElementLayer layer)
	{
		super(8,4);
		
		int count=0;
		// count rises for every node, selected or not, so each stored index is the node's position
		// in the whole layer.
		for(Element node=(Element)layer.head;node!=null;node=(Element)node.next)
		{
			if(node.selected)
				items.addLast(new IndexedItem(node,count));
			count++;
		}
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
				AppSettings.currentNote.shapes.remove(item.block);
			
			
			// The group returns to startIndex; a failed insert empties the items so later runs
			// stop at the guard.
			if(placedGroup!=null&&!AppSettings.currentNote.shapes.insertAt(startIndex, placedGroup))
				items.clear();
			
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
				host.moveCursor(4, false);
				if(!host.getEditor().drawHandler.hasSelection())
					return false;
			}
			
			if(this.type!=0&&this.type!=-1&&this.type!=6)
				host.moveCursor(this.type, false);
			
			// The last stored index minus the other items' count: for indexes 1, 3 and 4 this
			// gives 4 - 2 = 2.
			startIndex=items.getLast().index-(items.size()-1);
			
			Element group=(Element)AppSettings.currentNote.shapes.get(startIndex);
			// With nothing at that index, or a type other than 60, the items are cleared so both
			// steps become no-ops, and true is returned.
			if(group==null||group.type!=60)
			{
				items.clear();
				return true;
			}
			
			AppSettings.currentNote.shapes.remove(group);
			placedGroup=(GroupElement) group;
			
			for(IndexedItem item:items)
			{
				// Each reinserted element takes the group's selected flag.
				item.block.selected=group.selected;
				// A failed insert clears the items and returns true; the group has already been
				// removed at this point.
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
		
		}
		catch(Exception e){}
		finally
		{
			host.setWordWrap(false);
		}
		return true;
	}
}
