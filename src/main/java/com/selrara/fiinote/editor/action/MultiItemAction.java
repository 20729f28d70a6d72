/*
 * Records changes to one or more elements as a single undoable step, one ItemEntry per element.
 * apply runs applyEntries forward and tryApply runs it reversed. For each entry still in the
 * layer, it copies the live element into its second element and recomputes the group's bounds,
 * then marks the layer dirty and schedules a save. A single ungrouped entry also gets a page-flip
 * animation.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.LinkedList;

public final class MultiItemAction extends EditAction {
	private LinkedList<ItemEntry> entries;
	public MultiItemAction( Context context,int priority, Element item,GroupElement group) {
		super(6, priority);
		entries=new LinkedList<>();
		entries.add(new ItemEntry(item, item.create(context, null, null), group));
	}
	
	private void applyEntries(EditorHost host,boolean reversed )
	{
		if(this.type!=0&&this.type!=-1&&this.type!=6)
			host.moveCursor(this.type, false);
		boolean updated=false;
		for(ItemEntry entry:entries)
			// entries whose item or group left the layer are dropped
			if(entry.item==null||(entry.group==null&&!AppSettings.editorState.layer.contains(entry.item))||(entry.group!=null&&!AppSettings.editorState.layer.contains(entry.group))){
				// Cleared entries stay in the list with null fields, so every later pass fails the
				// item==null test and skips them.
				entry.item=entry.itemCopy=null;
				entry.group=null;
			}else{
				// Editing the root element outside a group clears the selection before copying.
				if(entry.item==AppSettings.editorState.root&&entry.group==null)
					AppSettings.editorState.clearSelection();
				entry.itemCopy.copyFrom(entry.item);
				if(entry.group!=null)
					entry.group.recomputeBounds();
				updated=true;
			}
		if(updated){
			AppSettings.editorState.layer.markDirty(AppSettings.editorState);
			host.getHistory().scheduleSave();
			
			ItemEntry entry;
			// The animation runs only when there is exactly one entry, it has no group and it was
			// not cleared.
			if(entries.size()==1&&(entry=entries.getFirst()).group==null&&entry.item!=null){
				// Reversed flips from the live element to its copy with both trailing flags false.
				// Forward flips from the copy to the live element with both flags true. Both use
				// half of animDistance and 330, centred on the item's bounds.
				if(reversed){
					final LinkedList<IndexedItem> items=new LinkedList<>();
					items.addLast(new IndexedItem(entry.item, 0));
					host.getEditor().pageDecorator.startPageFlip(entry.itemCopy, items, 
							entry.item.bounds.centerX(),entry.item.bounds.centerY(),AppSettings.animDistance/2, 330,false,false);
				}else{
					final LinkedList<IndexedItem> items=new LinkedList<>();
					items.addLast(new IndexedItem(entry.itemCopy, 0));
					host.getEditor().pageDecorator.startPageFlip(entry.item, items, 
							entry.item.bounds.centerX(),entry.item.bounds.centerY(),AppSettings.animDistance/2, 330,true,true);
				}
			}
		}
	}
	@Override
	protected final void apply(Context context) {
		final EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
		try{
			applyEntries(host,false );
		}catch(Exception e){}
		finally{
			host.setWordWrap(false);
		}
	}
	
	/**
	 * Items are matched by identity, so adding an element already tracked does nothing and each
	 * element appears once.
	 */
	protected final void addEntry(Context context, Element item,GroupElement group){
		for(ItemEntry entry:entries)
			if(entry.item==item)
				return;
		entries.add(new ItemEntry(item, item.create(context, null, null), group));
	}

	@Override
	protected final boolean tryApply(Context context,UndoNode target) {
		final EditorHost host = (EditorHost)context;
		host.setWordWrap(true);
		try{
			// Only for type 4: returns false, leaving entries untouched, if the draw handler is
			// still dragging after the cursor moves to 4.
			if(host.getCursorPosition()!=4&&this.type==4){
				host.getEditor().drawHandler.setActive(false);
				host.moveCursor(4, false);
				if(host.getEditor().drawHandler.isDragging())
					return false;
			}
			applyEntries(host, true );
			return true;
		}catch(Exception e){}
		finally{
			host.setWordWrap(false);
		}
		// Reached only when an exception was swallowed, and it still reports true.
		return true;
	}
	
}
